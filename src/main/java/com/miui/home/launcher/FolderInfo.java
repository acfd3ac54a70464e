/*
 * Models a home-screen folder: its shortcut list, its title, a lazily built adapter and its
 * recommendation state. Changes to the item list go through methods that lock on the folder and
 * then refresh the folder icon's indicator, which depends on whether any item has appState 4. The
 * folder's kind is decided by comparing the stored title resource name with fixed strings, and the
 * kind selects the adapter class and the statistics versions. Titles are persisted, and
 * recommendation state synced, only once the folder has a saved id, that is, an id other than -1.
 */
package com.miui.home.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.home.R;
import com.miui.home.launcher.commercial.folder.CommercialStrategy;
import com.miui.home.launcher.commercial.preinstall.PreinstallAdManager;
import com.miui.home.launcher.commercial.preinstall.PreinstallFolderAdapter;
import com.miui.home.launcher.commercial.recommend.RecommendManager;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.indicator.IndicatorController;
import com.miui.home.launcher.util.LauncherUtils3;

import java.util.ArrayList;

public class FolderInfo extends ItemInfo {
    public boolean isSelected;
    public Folder.FolderCallback folderCallback = null;
    public FolderIcon folderIcon;
    /**
     * Guarded by synchronized(this) in the adding, removing and scanning methods; containsItem
     * reads it without the lock.
     */
    public ArrayList<ShortcutInfo> items;
    private CharSequence title;
    private CharSequence titleResName;
    public String statVersion;
    /**
     * Created on the first getAdapter call and then kept; while it is null, content changes go to
     * the folder callback instead.
     */
    private ShortcutAdapter2 adapter;
    public RecommendManager recommendManager;
    public CommercialStrategy commercialStrategy;
    public boolean recommendEnabled;
    /** The folder look (LauncherConfig.getFolderStyle()) it was made with. */
    public int style;

    @Override
    public Object clone() {
        return copy();
    }

    public FolderInfo() {
        this.items = new ArrayList<>();
        this.adapter = null;
        this.recommendEnabled = false;
        this.itemType = 2;
        // The recommend manager is created with a reference back to this folder.
        this.recommendManager = RecommendManager.create(this);
        this.commercialStrategy = new PreinstallAdManager();
    }

    @Override
    public final void loadFromCursor(Context context, Cursor c) {
        super.loadFromCursor(context, c);
        this.title = c.getString(2);
        this.titleResName = c.getString(22);
        // Items collected before the row was read get the id just loaded as their container.
        for (ShortcutInfo info : this.items) {
            info.container = this.id;
        }
        if (isRecommendFolder()) {
            this.statVersion = "1.302.4.14";
        } else if (isGameFolder()) {
            this.statVersion = "1.302.4.16";
        }
    }

    public final void addItem(ShortcutInfo item) {
        addItemAt(item, false);
    }

    public final void addItemAt(ShortcutInfo item, boolean addAtLast) {
        // Items of type 15 are never added, and in that case the container and icon state are left
        // untouched too.
        if (item.itemType == 15) {
            return;
        }

        synchronized (this) {
            // A duplicate is not added again, but it still has its container set and the indicator
            // refreshed below.
            if (!this.items.contains(item)) {
                if (addAtLast) {
                    // Starting at -1 gives the first item in an empty folder rank 0; with existing
                    // ranks 0, 3 and 1, the new item gets rank 4.
                    int maxOrder = -1;
                    for (ShortcutInfo info : this.items) {
                        maxOrder = Math.max(maxOrder, info.rank);
                    }
                    item.rank = maxOrder + 1;
                    // The open folder, which orders by position, shows it last too.
                    item.position = item.rank;
                }
                this.items.add(item);
            }
        }

        item.container = this.id;
        updateIconState();
    }

    public final boolean containsItem(ShortcutInfo item) {
        if (this.items == null) {
            return false;
        }
        return this.items.contains(item);
    }

    public final void refreshAfterBind(Launcher context) {
        for (ShortcutInfo itemInfo2 : items) {
            context.createShortcutIcon(context.folderCling.getFolder().getContent(), itemInfo2);
        }

        // Posted so that the recommend sync runs after the current binding work; it is skipped for
        // a folder without a saved id.
        LauncherUtils3.post(() -> syncRecommendStateIfSaved(context));
    }

    private void syncRecommendStateIfSaved(Launcher launcher) {
        if (id != -1L) {
            syncRecommendState();
        }
    }

    public final void updateIconState() {
        if (this.folderIcon != null) {
            // The dot needs both a new recommended item and the global indicator setting.
            boolean show = hasRecommendItem() && IndicatorController.InstanceHolder.getInstance().folderShowIndicator;
            this.folderIcon.showIndicator(show);
        }
    }

    /**
     * The user opened the folder: its new recommended items (appState 4) count as seen, which
     * takes the dot off the folder icon.
     */
    public final void onOpened() {
        synchronized (this) {
            for (ShortcutInfo item : items) {
                if (item.appState == 4) {
                    item.appState = 0;
                }
            }
        }
        updateIconState();
    }

    private boolean hasRecommendItem() {
        synchronized (this) {
            for (ShortcutInfo item : items) {
                if (item.appState == 4) {
                    return true;
                }
            }
            return false;
        }
    }

    public final void syncRecommendState() {
        boolean isEnable = this.recommendManager.isEnabled();
        // The adapter is told only when the enabled state actually changes, so repeated syncs with
        // no change do nothing.
        if (recommendEnabled != isEnable) {
            this.recommendEnabled = isEnable;
            notifyAdapterRecommend(isEnable);
        }
    }

    public final boolean isGoogleFolder() {
        return !TextUtils.isEmpty(titleResName) && TextUtils.equals(titleResName, "Google");
    }

    public final boolean isRecommendFolder() {
        return !TextUtils.isEmpty(titleResName)
                && TextUtils.equals(titleResName, "com.mi.android.globallauncher:string/default_folder_title_recommend");
    }

    public final boolean isGameFolder() {
        return !TextUtils.isEmpty(this.titleResName)
                && TextUtils.equals(titleResName, "com.mi.android.globallauncher:string/default_folder_title_game");
    }

    public final boolean isCommunicationFolder() {
        return !TextUtils.isEmpty(this.titleResName)
                && TextUtils.equals(this.titleResName, "com.ltv.android.oklauncher:string/app_category_communication");
    }

    public final void removeItem(ShortcutInfo item) {
        synchronized (this) {
            this.items.remove(item);
        }
        updateIconState();
    }

    public final boolean removeItemById(long id) {
        boolean removed = false;
        synchronized (this) {
            for (ShortcutInfo item : this.items) {
                if (item.id == id) {
                    // Breaking straight after the removal ends the for-each loop before its
                    // iterator sees the modified list; only the first item with that id is
                    // removed.
                    this.items.remove(item);
                    notifyContentChanged();
                    if (this.folderIcon != null) {
                        this.folderIcon.updatePreview();
                    }
                    updateIconState();
                    removed = true;
                    break;
                }
            }
        }
        return removed;
    }

    public final void notifyContentChanged() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        } else {
            refreshFolderView();
        }
    }

    final void refreshFolderView() {
        if (this.folderCallback != null) {
            this.folderCallback.refresh();
        }
    }

   public final ShortcutAdapter2 getAdapter(Context context) {
        // The adapter kind is fixed at the first call: recommend and game folders get the
        // preinstall adapter, and all others get the plain one.
        if (this.adapter == null) {
            if (isRecommendFolder() || isGameFolder()) {
                this.adapter = new PreinstallFolderAdapter(context, this);
            } else {
                this.adapter = new ShortcutAdapter2(context, this);
            }
        }
        return this.adapter;
    }

    public final CharSequence getDisplayTitle(Context context) {
        // An empty or null title shows the unnamed-folder string from the application resources;
        // without a context, the raw title is returned unresolved.
        if (TextUtils.isEmpty(this.title)) {
            return MainApplication.getInstance().getResources().getString(R.string.unnamed_folder_name);
        }
        if (context == null) {
            return this.title;
        }
        return FolderHelper.resolveTitle(context, this.title);
    }

    public void setTitle(CharSequence title, Context context) {
        // The open folder's view gets the resolved title at once, while the stored value is the
        // raw one, written to storage only for a saved folder.
        this.title = title;
        if (this.folderCallback != null) {
            this.folderCallback.setTitle(getDisplayTitle(context));
        }
        if (id != -1L) {
            FolderHelper.saveTitle(context, id, title);
        }
    }

    @Override
    public final void fillContentValues(Context context, ContentValues values) {
        super.fillContentValues(context, values);
        // Requires a non-null title; the raw title, not the resolved display title, is what gets
        // stored.
        values.put("title", this.title.toString());
    }

    @Override
    public final ItemInfo copy() {
        FolderInfo info = (FolderInfo) super.copy();
        // The copy gets its own empty list, so it shares no items with this folder.
        info.items = new ArrayList<>();
        return info;
    }

    public final String getStatVersion() {
        return isGoogleFolder() ? "1.339.4.1" :
                isCommunicationFolder() ? "1.339.4.2" : "1.339.4.4";
    }

    public final void notifyAdapterRecommend(boolean hasRecommend) {
        if (this.adapter != null) {
            this.adapter.onEditModeChanged(hasRecommend);
        }
    }

    public final void setRecommendState(boolean enable) {
        this.recommendManager.setEnabled(enable);
    }

    public final void clearRecommendKey() {
        DefaultPrefManager.sInstance.removeKey(recommendManager.getPrefKey());
    }

    /**
     * Editing turns on drag mode in the adapter, if one is built, and enables the recommend
     * manager's queue; leaving editing turns both off.
     */
    public final void setRecommendVisible(boolean editing) {
        if (adapter != null) {
            adapter.onDragMode(editing);
        }
        this.recommendManager.setQueueEnabled(editing);
    }
}
