package com.miui.home.launcher.data.pref;

import java.lang.ref.WeakReference;

/**
 * Holds a PrefChangeListener weakly, so a registration does not keep its owner alive. Two wrappers
 * of the same listener are equal, so registering a listener twice for one key keeps one entry.
 */
final class ListenerWrapper {
    private final WeakReference<PrefChangeListener> listenerRef;
    // Taken at construction, so the hash stays stable after the listener is collected.
    private final int hash;

    ListenerWrapper(PrefChangeListener listener) {
        listenerRef = new WeakReference<>(listener);
        hash = System.identityHashCode(listener);
    }

    /**
     * Null once the listener has been collected.
     */
    final PrefChangeListener getListener() {
        return listenerRef.get();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ListenerWrapper)) {
            return false;
        }
        PrefChangeListener listener = getListener();
        return listener != null && listener == ((ListenerWrapper) o).getListener();
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
