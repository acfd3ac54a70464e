package com.miui.home.launcher;

import com.miui.home.launcher.shortcuts.ShortcutEntry;

/**
 * One result of Launcher.reconcileDeepShortcuts, queued on the model and applied on the main
 * thread: an item whose pinned shortcut the system still has is refreshed from it, an item whose
 * shortcut is gone is taken off the home screen.
 */
final class ShortcutUpdateTask implements Runnable {
    private final ShortcutInfo updatedItem;
    private final ShortcutInfo removedItem;
    private final ShortcutEntry entry;
    private final Launcher launcher;
    private final boolean shortcutsAvailable;

    ShortcutUpdateTask(ShortcutInfo updatedItem, ShortcutInfo removedItem, ShortcutEntry entry, Launcher launcher,
            boolean shortcutsAvailable) {
        this.updatedItem = updatedItem;
        this.removedItem = removedItem;
        this.entry = entry;
        this.launcher = launcher;
        this.shortcutsAvailable = shortcutsAvailable;
    }

    @Override
    public void run() {
        this.launcher.runOnUiThread(() -> {
            if (this.updatedItem != null && this.entry != null) {
                this.launcher.onDeepShortcutUpdated(this.entry, this.shortcutsAvailable);
            }
            if (this.removedItem != null) {
                this.launcher.onDeepShortcutRemoved(this.removedItem);
            }
        });
    }
}
