package com.miui.home.launcher.data.pref;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The per-key listener registry of DefaultPrefManager. mListenerMap is also the lock that guards
 * register, unregister and dispatch.
 */
public final class PrefChangeListenerManager {
    final HashMap<String, HashSet<ListenerWrapper>> mListenerMap = new HashMap<>();
}
