package com.miui.home.launcher;

/**
 * Runnable that runs the tasks the helper queued while the folder animation ran.
 */
final class PendingTasksFlusher implements Runnable {
	final FolderHelper helper;

	PendingTasksFlusher(FolderHelper folderHelper) {
		this.helper = folderHelper;
	}

	@Override
	public final void run() {
		this.helper.flushPendingTasks();
	}
}
