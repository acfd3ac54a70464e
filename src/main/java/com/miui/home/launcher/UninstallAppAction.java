/*
 * Handles a single dragged item by launching the platform uninstall screen for its app, then
 * queues a check through the launcher's addPendingRunnable to see whether the package is gone. Ad
 * items of type 15 are only removed from their folder's commercial strategy. Items that resolve to
 * no activity, or to a system app, get a toast and are put back through dismissItem. It reports
 * itself as never active and never animating.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.net.Uri;
import android.os.UserHandle;
import android.widget.Toast;

import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.compat.LauncherAppsCompat;

public final class UninstallAppAction extends DropUninstallHandler {
    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final boolean isAnimating() {
        return false;
    }

    public UninstallAppAction(DropTargetBar dropTargetBar) {
        super(dropTargetBar);
    }

    @Override
    public final boolean accepts(ItemInfo[] itemInfoArr) {
        // Only single-item drags are accepted, and that item must pass canUninstall.
        if (itemInfoArr.length == 1) {
            return canUninstall(itemInfoArr[0]);
        }
        return false;
    }

    @Override
    public final void onDrop(DragObject dragObject) {
        if (!dragObject.isCancelled()) {
            ItemInfo item = dragObject.getDragInfo();
            if (item.itemType == 15) {
                launcher.getFolderById(item.container).commercialStrategy.removeAd(((ShortcutInfo) item).getPackageName());
                return;
            }
            boolean startedUninstallActivity = false;
            Launcher launcher = this.launcher;
            Intent intent = null;
            UserHandle user = null;
            if (item instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) item;
                intent = appInfo.intent;
                user = appInfo.getUser();
            } else if (item instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) item;
                // Shortcuts of any type other than 0 leave intent null, which leads to the toast
                // and the item being put back.
                if (shortcutInfo.itemType == 0) {
                    intent = shortcutInfo.intent;
                    user = shortcutInfo.getUser();
                }
            }
            ComponentName uninstallAppComponent = null;
            LauncherActivityInfo info = null;
            // System apps (ApplicationInfo.FLAG_SYSTEM) cannot be uninstalled
            if (!(intent == null || (info = LauncherAppsCompat.getInstance(launcher).resolveActivity(intent, user)) == null || (info.getApplicationInfo().flags & 1) != 0)) {
                uninstallAppComponent = info.getComponentName();
            }
            if (uninstallAppComponent == null) {
                Toast.makeText(launcher, R.string.uninstall_system_app_text, Toast.LENGTH_SHORT).show();
            } else {
                // Uri.fromParts puts the package in the scheme-specific part and the class name in
                // the fragment; the user extra aims the uninstall at the item's profile.
                Intent uninstall = new Intent("android.intent.action.DELETE", Uri.fromParts("package", uninstallAppComponent.getPackageName(), uninstallAppComponent.getClassName())).setFlags(276824064);
                uninstall.putExtra("android.intent.extra.USER", item.getUser());
                launcher.startActivity(uninstall);
                startedUninstallActivity = true;
            }
            final UserHandle itemUser = item.getUser();
            final ComponentName deletedApp = uninstallAppComponent;
            // Whether the uninstall happened is unknown when the activity starts, so the check is
            // deferred to the launcher's pending runnables.
            if (startedUninstallActivity) {
                launcher.addPendingRunnable(() -> checkUninstalled(launcher, deletedApp, itemUser, item));
            } else {
                dismissItem(item);
            }
        }
    }

    private void checkUninstalled(Launcher launcher, ComponentName deletedApp, UserHandle itemUser, ItemInfo deleteItem) {
        // A null application info counts as removed: the item's shortcut records are deleted, the
        // event is sent with the current uninstallType and the type resets to drag_uninstall;
        // otherwise the item is restored.
        if (LauncherAppsCompat.getInstance(launcher).getApplicationInfo(deletedApp.getPackageName(), 8192, itemUser) == null) {
            uninstallShortcut(deleteItem);
            EventBuilder.create("Uninstall_app").addParam("type", uninstallType).send();
            setUninstallType("");
            return;
        }
        removeAppItem(deleteItem);
    }
}
