/*
 * Counts, in a default preference, how many times the drag-icon hint was shown, and stops counting
 * at 3.
 */
package com.miui.home.launcher.allapps;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

public final class DragIconHintHelper {
    public static void incrementDragIconHintCount() {
        int dragIconHintCount = getDragIconHintCount();
        // Caps the stored count: from 2 it writes 3, and at 3 or above nothing is written.
        if (dragIconHintCount >= 3) {
            return;
        }
        DefaultPrefManager defaultPrefManager = DefaultPrefManager.sInstance;
        int newCount = dragIconHintCount + 1;
        defaultPrefManager.putInt("drag_icon_to_homescreen_flag", newCount);
    }

    static int getDragIconHintCount() {
        DefaultPrefManager defaultPrefManager = DefaultPrefManager.sInstance;
        return defaultPrefManager.getInt("drag_icon_to_homescreen_flag", 0);
    }
}
