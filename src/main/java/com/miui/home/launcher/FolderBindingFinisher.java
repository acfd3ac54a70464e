/*
 * Posted task that tells a pending folder load its binding has finished, but only while the loader
 * still reports that load as current; a stale load is ignored.
 */
package com.miui.home.launcher;

final class FolderBindingFinisher implements Runnable {
	final FolderHelper.RemovedComponentLoader loader;
	final FolderHelper.PendingLoad pendingLoad;

	FolderBindingFinisher(FolderHelper.RemovedComponentLoader removedComponentLoader, FolderHelper.PendingLoad pendingLoad) {
		this.loader = removedComponentLoader;
		this.pendingLoad = pendingLoad;
	}

	@Override
	public final void run() {
		if (this.loader.isCurrent(this.pendingLoad)) {
			this.pendingLoad.onBindingFinished();
		}
	}
}
