/*
 * Holds a folder and the launcher so the folder's refreshAfterBind can be queued and run later
 * with that launcher.
 */
package com.miui.home.launcher;

final class FolderBindRunnable implements Runnable {
    final Launcher launcher;

    final FolderInfo folderInfo;

    FolderBindRunnable(final Launcher launcher, final FolderInfo folderInfo) {
        super();

        this.launcher = launcher;
        this.folderInfo = folderInfo;
    }

    @Override
    public final void run() {
        this.folderInfo.refreshAfterBind(this.launcher);
    }
}
