/*
 * Defers a folder's notifyContentChanged call to whoever runs this Runnable, so the call can be
 * queued and made later.
 */
package com.miui.home.launcher;

final class FolderContentChangedRunnable implements Runnable {

    final Launcher launcher;

    final FolderInfo folderInfo;

    FolderContentChangedRunnable(final Launcher launcher, final FolderInfo folderInfo) {
        super();

        this.launcher = launcher;
        this.folderInfo = folderInfo;
    }

    @Override
    public final void run() {
        this.folderInfo.notifyContentChanged();
    }
}
