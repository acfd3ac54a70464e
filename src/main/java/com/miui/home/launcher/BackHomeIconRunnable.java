/*
 * Makes the given icon the launcher's back-home icon. If one is already set, backHomeRunnable
 * first runs with backHomeCancelled raised, and the flag is lowered again right after.
 */
package com.miui.home.launcher;

final class BackHomeIconRunnable implements Runnable {
    final Launcher launcher;

    final ShortcutIcon icon;

    BackHomeIconRunnable(final Launcher launcher, final ShortcutIcon icon) {
        super();

        this.launcher = launcher;
        this.icon = icon;
    }

    @Override
    public final void run() {
        if (this.launcher.backHomeIcon != null) {
            this.launcher.backHomeCancelled = true;
            this.launcher.backHomeRunnable.run();
            this.launcher.backHomeCancelled = false;
        }

        this.launcher.backHomeIcon = this.icon;
    }
}
