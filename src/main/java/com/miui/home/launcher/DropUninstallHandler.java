/*
 * Base for the drop-target handlers that uninstall dragged items. Subclasses decide acceptance and
 * what a drop does, and this class supplies the shared eligibility test, the post-drop cleanup of
 * folders, workspace cells and shortcuts, and two ways to end an item's trip: restore it through
 * removeItem or delete its records through uninstallShortcut. The constructor takes the context
 * and launcher from the drop target bar. uninstallType tags the analytics event each subclass
 * sends after an uninstall.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.ShortcutDbUtils;
import com.miui.launcher.utils.LauncherUtils;

public abstract class DropUninstallHandler {
    /**
     * Holds either click_uninstall or drag_uninstall; setUninstallType maps every other value,
     * including the empty string that subclasses pass after sending an event, back to
     * drag_uninstall.
     */
    String uninstallType = "drag_uninstall";
    protected Context context;
    protected DropTargetBar dropTargetBar;
    protected Launcher launcher;
    private BlockedShortcutChecker deleteHelper;

    public DropUninstallHandler(DropTargetBar dropTargetBar) {
        this.dropTargetBar = dropTargetBar;
        context = dropTargetBar.getContext();
        launcher = Launcher.getLauncher(context);
        deleteHelper = new BlockedShortcutChecker(context);
    }

    public abstract boolean accepts(ItemInfo[] itemInfoArr);

    /**
     * Returns true as soon as one item passes canUninstall, so a drag of a folder plus one app
     * shortcut is accepted because of the second entry; null or empty arrays give false.
     */
    public final boolean canHandleAny(ItemInfo[] infos) {
        if (infos == null || infos.length == 0) {
            return false;
        }
        int length = infos.length;
        int i = 0;
        while (i < length) {
            if (!canUninstall(infos[i])) {
                i++;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Only non-hidden, non-blocked ShortcutInfo items of type 0 or 15 qualify. Protected-data apps
     * and protected packages are refused.
     */
    public final boolean canUninstall(ItemInfo info) {
        if (info != null && (info instanceof ShortcutInfo)) {
            ShortcutInfo item = (ShortcutInfo) info;
            if (item.hidden || deleteHelper.isBlocked(item.intent)) {
                return false;
            }
            if (item.itemType == 0 || item.itemType == 15) {
                if (LauncherUtils3.isProtectedDataEnabled() && LauncherUtils.isProtectedDataApp(context, item.getPackageName(), 0)) {
                    return false;
                }
                // A shortcut whose intent has no component passes without the package-protection
                // check.
                if (item.intent.getComponent() == null || !LauncherUtils3.isPackageProtected(context, item.intent.getComponent().getPackageName())) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public final void finishDrop(ItemInfo item, CellContainer container, boolean delete) {
        // The item leaves its source folder first, whether or not delete is set.
        if (container instanceof Folder) {
            ((Folder) container).removeFromFolder((ShortcutInfo) item);
        }
        if (delete) {
            // The rest runs only when delete is true: the shortcut is removed, the item is
            // stripped from any folder, and a vacated 1×1 workspace cell is passed to
            // fillEmptyCell.
            if (item instanceof ShortcutInfo) {
                ShortcutInfo shortcut = (ShortcutInfo) item;
                launcher.removeShortcutItem(shortcut, true);
            }
            FolderHelper.removeFromFolders(launcher, item);
            if ((container instanceof Workspace) && item.spanX == 1 && item.spanY == 1) {
                launcher.fillEmptyCell(item);
            }
            // The cast assumes every type-1 item is an ShortcutInfo; anything else throws
            // ClassCastException.
            if (item.itemType == 1 && "com.xiaomi.market".equals(((ShortcutInfo) item).getPackageName())) {
                // The broadcast is sent from the UI thread and is limited to the market package by
                // setPackage.
                launcher.runOnUiThread(() -> sendMarketRecommendDeleted());
            }
        }
    }

    void sendMarketRecommendDeleted() {
        Intent intent = new Intent("android.intent.action.ACTION_MARKET_RECOMMEND_SHORTCUT_DELETED");
        intent.setPackage("com.xiaomi.market");
        launcher.sendBroadcast(intent);
    }

    /**
     * Puts a shortcut's view back through addItem, then recycles the info for every item type.
     */
    private void removeItem(ItemInfo info) {
        if (info instanceof ShortcutInfo) {
            launcher.addItem(info, false);
        }
        info.recycle();
    }

    /**
     * Deletes the package's shortcut-database entries for the item's user, hands its cell to
     * fillEmptyCell and removes the shortcut before recycling; non-shortcut items are only
     * recycled.
     */
    protected final void uninstallShortcut(ItemInfo info) {
        if (info instanceof ShortcutInfo) {
            Context context = this.context;
            ShortcutInfo item = (ShortcutInfo) info;
            ShortcutDbUtils.deleteFromProfile(context, item.getPackageName(), info.getUser());
            launcher.fillEmptyCell(info);
            launcher.removeShortcutItem(item, true);
        }
        info.recycle();
    }

    /**
     * UninstallAppAction calls this when no uninstall screen was started, and it calls
     * removeAppItem below, the same restore path, when the app is still installed afterwards.
     */
    protected final void dismissItem(ItemInfo info) {
        removeItem(info);
    }

    protected final void removeViews(View[] uninstallItems) {
        // Each view's item info is put back and recycled through removeItem.
        ItemInfo[] toRemove = LauncherUtils3.getItemInfos(uninstallItems);
        for (int i = 0; i < toRemove.length; i++) {
            removeItem(toRemove[i]);
        }
    }

    public final void setUninstallType(String uninstallType) {
        if (TextUtils.equals(uninstallType, "click_uninstall")) {
            this.uninstallType = uninstallType;
        } else {
            this.uninstallType = "drag_uninstall";
        }
    }

    protected final void removeAppItem(ItemInfo info) {
        removeItem(info);
    }

    public abstract boolean isActive();

    public abstract boolean isAnimating();

    public abstract void onDrop(DragObject dragObject);
}
