package com.miui.home.launcher;

/**
 * Tells apart the icons that stand only for an install in progress.
 */
public final class ProgressIconHelper {
    private ProgressIconHelper() {
    }

    /**
     * An icon made for a download (item type 15), which goes away if the install fails.
     */
    public static boolean isTemporaryIcon(ShortcutInfo item) {
        return item.itemType == 15;
    }
}
