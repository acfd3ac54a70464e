package com.mi.android.pocolauncher.assistant.cards.shortcut.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The shortcut catalogue (bundled raw resource ms_quick_start_picker or the remote ms_shortcuts
 * config): the ids shown by default, in order, and the shortcut items grouped by app.
 */
@Keep
public class ShortcutJsonModel {
    public List<Integer> defaultData;
    public List<ShortcutParent> data;

    /**
     * The shortcut items of one app. Items with no package of their own take packageName.
     */
    @Keep
    public static class ShortcutParent {
        public String packageName;
        public List<ShortcutItem> array;
    }
}
