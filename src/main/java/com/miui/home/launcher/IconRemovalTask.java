/*
 * A SyncValueHolder<Boolean> task that settles a progress icon once its work ends. A temporary
 * icon whose held value is false is deleted from the database and removed from the launcher.
 * Otherwise, unless its status is 11, its progress fields are reset, its folder or icon view is
 * refreshed, and the item is written back.
 */
package com.miui.home.launcher;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import com.miui.home.launcher.util.SyncValueHolder;

final class IconRemovalTask extends SyncValueHolder<Boolean> {

    final Launcher launcher;

    final ShortcutInfo itemInfo;

    IconRemovalTask(final Launcher launcher, final ShortcutInfo itemInfo) {
        super();

        this.launcher = launcher;
        this.itemInfo = itemInfo;
    }

    @Override
    public final void run() {
        if (ProgressIconHelper.isTemporaryIcon(this.itemInfo) && !this.getValue()) {
            FolderHelper.deleteItemFromDatabase(this.launcher, this.itemInfo);
            this.itemInfo.pendingInstall = false;
            Log.i("Launcher", "remove icon on progress finished for app " + this.itemInfo.getPackageName());
            // removeShortcuts receives a fresh, mutable list holding only this item.
            this.launcher.removeShortcuts(new ArrayList<>(Collections.singletonList(this.itemInfo)));

        } else if (this.itemInfo.status != 11) {
            this.itemInfo.clearProgress();
            // The values written here (pkgName "-1", progress -5, status 0) are what
            // updateItemInDatabase stores below.
            this.itemInfo.getExtraInfo().pkgName = "-1";
            this.itemInfo.progress = -5;
            this.itemInfo.status = 0;
            ShortcutInfo item = this.itemInfo;
            FolderInfo folder = this.launcher.getParentFolderInfo(item);
            // An item inside a folder is redrawn through the folder's content notification. Only
            // an item outside a folder that has an icon view is updated directly.
            if (folder != null) {
                folder.notifyContentChanged();
            } else if (item.getIconView() != null) {
                item.getIconView().updateInfo(this.launcher, item);
            }

            FolderHelper.updateItemInDatabase(this.launcher, this.itemInfo);
        }

    }
}
