/*
 * Runnable that, when run, asks the launcher's drag layer to highlight the stored shortcut's icon
 * view, passing false as the flag.
 */
package com.miui.home.launcher;

final class DragLayerItemRunnable implements Runnable {
    final Launcher launcher;
    final ShortcutInfo item;

    DragLayerItemRunnable(final Launcher launcher, final ShortcutInfo item) {
        this.launcher = launcher;
        this.item = item;
    }

    @Override
    public final void run() {
        launcher.dragLayer.highlightIcon(this.item.getIconView(), false);
    }
}
