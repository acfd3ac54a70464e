package com.miui.home.launcher;

import java.util.ArrayList;

final class FolderItemsBinder implements Runnable {
	final FolderHelper helper;
	final FolderHelper.PendingLoad pendingLoad;
	final ArrayList items;

	FolderItemsBinder(FolderHelper folderHelper, FolderHelper.PendingLoad pendingLoad, ArrayList arrayList) {
		this.helper = folderHelper;
		this.pendingLoad = pendingLoad;
		this.items = arrayList;
	}

	@Override
	public final void run() {
		// Items are bound only while this pending load is still the helper's current one;
		// otherwise they are dropped.
		if (this.helper.isCurrent(this.pendingLoad)) {
			this.pendingLoad.bindItems(this.items);
		}
	}
}
