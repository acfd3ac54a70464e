package com.miui.home.launcher;

import android.os.UserHandle;

/**
 * Carries the app changes the loader finds to the launcher and the stores that keep per-app data.
 */
public final class ShortcutHandler {
    /**
     * A package of a user that changed: taken away for good (removed), replaced by an update
     * (replacing), and whether its shortcuts stay on the home screen meanwhile (keepShortcuts).
     */
    public static final class ItemChange {
        public final String packageName;
        public final UserHandle user;
        public final boolean removed;
        public final boolean replacing;
        public final boolean keepShortcuts;

        public ItemChange(String packageName, UserHandle user, boolean removed, boolean replacing, boolean keepShortcuts) {
            this.packageName = packageName;
            this.user = user;
            this.removed = removed;
            this.replacing = replacing;
            this.keepShortcuts = keepShortcuts;
        }
    }
}
