/*
 * Posted task that first runs its completion task. Then, when name is non-empty, it converts both
 * lists to string arrays and passes them with the labels, flags and name to the component record
 * store. With a null or empty name only the completion task runs.
 */
package com.miui.home.launcher;

import android.text.TextUtils;

import java.util.List;

final class RemovedComponentRecorder implements Runnable {
	final FolderHelper.RemovedComponentLoader loader;
	final Runnable onDone;
	final String name;
	final List names;
	final String[] labels;
	final int[] flags;
	final List otherNames;

	RemovedComponentRecorder(FolderHelper.RemovedComponentLoader removedComponentLoader, Runnable runnable, String str, List list, String[] strArr, int[] iArr, List list2) {
		this.loader = removedComponentLoader;
		this.onDone = runnable;
		this.name = str;
		this.names = list;
		this.labels = strArr;
		this.flags = iArr;
		this.otherNames = list2;
	}

	@Override
	public final void run() {
		this.onDone.run();
		if (!TextUtils.isEmpty(this.name)) {
			ComponentRecordStore.getInstance(this.loader.context).record((String[]) this.names.toArray(new String[0]), this.labels, this.flags, (String[]) this.otherNames.toArray(new String[0]), this.name);
		}
	}
}
