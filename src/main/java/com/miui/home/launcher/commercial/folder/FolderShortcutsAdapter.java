package com.miui.home.launcher.commercial.folder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.ShortcutAdapter2;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder adapter that shows, after the folder's own items, extra shortcuts a commercial strategy
 * supplies (displayItems), up to the folder's visible count.
 */
public abstract class FolderShortcutsAdapter extends ShortcutAdapter2 {
    protected final List<ShortcutInfo> displayItems = new ArrayList<>();

    public FolderShortcutsAdapter(Context context, FolderInfo folderInfo) {
        super(context, folderInfo);
    }

    /**
     * How many icons the folder shows without scrolling.
     */
    public abstract int getVisibleCount();

    /**
     * Loads the icon of an extra shortcut into its view.
     */
    public abstract void loadIcon(ShortcutInfo item, ShortcutIcon icon);

    /**
     * Recommendations of the folder were switched on or off.
     */
    public abstract void setRecommendEnabled(boolean enabled);

    /**
     * True when the folder opens; false when it closes.
     */
    public abstract void onFolderOpen(boolean open);

    /**
     * How many extra shortcuts fit: the free slots of the visible count.
     */
    public final int getRequestCount() {
        return Math.max(0, getVisibleCount() - folderInfo.items.size());
    }

    public void reset() {
        displayItems.clear();
    }

    /**
     * Shows the changed content; callable from any thread.
     */
    public final void notifyContentChanged() {
        launcher.runOnUiThread(this::notifyDataSetChanged);
    }

    @Override
    protected void onEditModeChanged(boolean hasRecommend) {
        setRecommendEnabled(hasRecommend);
    }

    /**
     * The folder's own items and then the extra shortcuts. ShortcutAdapter2's constructor sorts
     * before displayItems exists, so it counts as empty then.
     */
    @Override
    public int getCount() {
        return super.getCount() + (displayItems == null ? 0 : displayItems.size());
    }

    @Override
    public ShortcutInfo getItemAt(int i) {
        int own = super.getCount();
        return i < own ? super.getItemAt(i) : displayItems.get(i - own);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View icon = super.getView(i, view, viewGroup);
        if (i >= super.getCount()) {
            loadIcon(getItemAt(i), (ShortcutIcon) icon);
        }
        return icon;
    }
}
