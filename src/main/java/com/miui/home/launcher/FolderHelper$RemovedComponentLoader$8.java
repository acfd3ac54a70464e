package com.miui.home.launcher;

final class FolderHelper$RemovedComponentLoader$8 implements Runnable {
	final FolderHelper.RemovedComponentLoader loader;
	final FolderHelper.PendingLoad pendingLoad;

	FolderHelper$RemovedComponentLoader$8(FolderHelper.RemovedComponentLoader removedComponentLoader, FolderHelper.PendingLoad pendingLoad) {
		this.loader = removedComponentLoader;
		this.pendingLoad = pendingLoad;
	}

	@Override
	public final void run() {
		// A load that is no longer current is ignored, so a stale load never finishes binding.
		if (this.loader.isCurrent(this.pendingLoad)) {
			this.pendingLoad.onBindingFinished();
		}
	}
}
