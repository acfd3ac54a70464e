package com.miui.home.launcher;

/**
 * Runnable that runs the tasks the helper queued while the folder animation ran.
 */
final class FolderHelper$3 implements Runnable {
	final FolderHelper helper;

	FolderHelper$3(FolderHelper folderHelper) {
		this.helper = folderHelper;
	}

	@Override
	public final void run() {
		this.helper.flushPendingTasks();
	}
}
