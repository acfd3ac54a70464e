package com.miui.home.launcher;

import java.util.ArrayList;

final class FolderHelper$2 implements Runnable {
	final FolderHelper helper;
	final FolderHelper.PendingLoad pendingLoad;
	final ArrayList items;

	FolderHelper$2(FolderHelper folderHelper, FolderHelper.PendingLoad pendingLoad, ArrayList arrayList) {
		this.helper = folderHelper;
		this.pendingLoad = pendingLoad;
		this.items = arrayList;
	}

	@Override
	public final void run() {
		// Items are bound only when the helper's access$2900 check passes for this pending load;
		// otherwise they are dropped.
		if (FolderHelper.access$2900(this.helper, this.pendingLoad)) {
			this.pendingLoad.bindItems(this.items);
		}
	}
}
