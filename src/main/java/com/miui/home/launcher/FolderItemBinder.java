/*
 * Posted task that binds one item into a pending folder load, skipping it when the loader no
 * longer treats that load as current, so a superseded load never receives late items.
 */
package com.miui.home.launcher;

final class FolderItemBinder implements Runnable {
	final FolderHelper.RemovedComponentLoader loader;
	final FolderHelper.PendingLoad pendingLoad;
	final ItemInfo item;

	FolderItemBinder(FolderHelper.RemovedComponentLoader removedComponentLoader, FolderHelper.PendingLoad pendingLoad, ItemInfo itemInfo3) {
		this.loader = removedComponentLoader;
		this.pendingLoad = pendingLoad;
		this.item = itemInfo3;
	}

	@Override
	public final void run() {
		if (this.loader.isCurrent(this.pendingLoad)) {
			this.pendingLoad.bindItem(this.item);
		}
	}
}
