package com.miui.home.launcher;

/**
 * Runnable that calls the helper's access$5000 when it is run.
 */
final class FolderHelper$3 implements Runnable {
	final FolderHelper helper;

	FolderHelper$3(FolderHelper folderHelper) {
		this.helper = folderHelper;
	}

	@Override
	public final void run() {
		FolderHelper.access$5000(this.helper);
	}
}
