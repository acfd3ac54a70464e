/*
 * Shows a folder's shortcut list in the order of each item's position field rather than list
 * order. sortItems builds an index table that getItemAt, getItem, getItemId and getView all read,
 * then renumbers positions to 0..n-1 and calls saveItems when any number changed. shiftItems and
 * notifyDataSetChanged rewrite positions and trigger that re-sort, but refresh skips it while a
 * force-touch press is active without a drag. getView styles each icon from the shared selection,
 * drag-view and dragging state.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.SortedMap;
import java.util.TreeMap;

public class ShortcutAdapter2 extends ArrayAdapter {
    /**
     * Never returns 0, so the TreeMap never merges two items with equal positions; on a tie the
     * item inserted later sorts first.
     */
    private static PositionComparator positionComparator = new PositionComparator();
    ShortcutInfo currentItem;
    ShortcutInfo draggingItem;
    protected FolderInfo folderInfo;
    HashMap<ShortcutInfo, DragView> dragViews;
    boolean dragging;
    protected final Launcher launcher;
    boolean needsSort;
    /**
     * Display index to Integer index into folderInfo.items, rebuilt by each sortItems call.
     */
    private Object[] sortedPositions;
    HashSet<ShortcutInfo> selectedItems;

    public static final class PositionComparator implements Comparator {
        public final int compare(Object o, Object o2) {
            return ((ShortcutInfo) o).position <= ((ShortcutInfo) o2).position ? -1 : 1;
        }
    }

    public ShortcutAdapter2(Context context, FolderInfo folderInfo) {
        super(context, 0, folderInfo.items);
        this.selectedItems = new HashSet();
        this.dragViews = new HashMap();
        this.needsSort = false;
        this.dragging = false;
        this.folderInfo = folderInfo;
        this.launcher = LauncherAppState.getInstance(MainApplication.getDelegateFrom(context)).launcher;
        sortItems();
    }

    public final FolderInfo getFolderInfo() {
        return this.folderInfo;
    }

    public Object getItem(int i) {
        return getItemAt(i);
    }

    /**
     * The re-sort and the recommend-state sync are both skipped while refresh is deferred, so
     * order can stay stale until a later call.
     */
    public void notifyDataSetChanged() {
        refresh();
        if (!isRefreshDeferred()) {
            this.folderInfo.syncRecommendState();
        }
    }

    public final void refresh() {
        if (!isRefreshDeferred()) {
            sortItems();
            super.notifyDataSetChanged();
            this.launcher.updateFolderBadge(this.folderInfo);
        }
    }

    /**
     * True while a force-touch press is active, unless a drag with a known dragged item is in
     * progress.
     */
    private boolean isRefreshDeferred() {
        return this.launcher.forceTouchLayer.isPressing && (!this.dragging || this.draggingItem == null);
    }

    protected void onEditModeChanged(boolean hasRecommend) {
    }

    public int getItemCount() {
        return getCount();
    }

    public ShortcutInfo getItemAt(int i) {
        // Translates display index i through sortedPositions to the underlying list index.
        return (ShortcutInfo) super.getItem(((Integer) this.sortedPositions[i]).intValue());
    }

    public long getItemId(int i) {
        return getItemAt(i).itemId;
    }

    public void onDragMode(boolean editing) {
    }

    public boolean canDrop(ShortcutInfo item) {
        return true;
    }

    /**
     * Moves the selected block from fromIndex to toIndex. Example: two selected items at 5 and 6 moved to 2
     * gives range 2..6 and abs 3. Items 2..4 shift up by 2 to 4..6, and the selected ones drop to
     * 2 and 3. The loop reads the old order, which is re-sorted afterwards.
     */
    public final void shiftItems(int fromIndex, int toIndex) {
        int size = this.selectedItems.size();
        int min = Math.min(toIndex, fromIndex);
        boolean movingEarlier = min == toIndex;
        // Last index touched, clipped to the final item: a block of 2 moved from 2 to 5 gives
        // max(7, 4) - 1 = 6.
        int rangeEnd = Math.min(Math.max(toIndex + size, fromIndex + size) - 1, getCount() - 1);
        int abs = Math.abs(toIndex - fromIndex);
        // A negative index skips the shift but still notifies.
        if (min >= 0) {
            while (min <= rangeEnd) {
                ShortcutInfo itemAt = getItemAt(min);
                if (movingEarlier) {
                    if (this.selectedItems.contains(itemAt)) {
                        itemAt.position -= abs;
                    } else {
                        itemAt.position += size;
                    }
                } else if (this.selectedItems.contains(itemAt)) {
                    itemAt.position += abs;
                } else {
                    itemAt.position -= size;
                }
                min++;
            }
        }
        notifyDataSetChanged();
    }

    public final void saveItems() {
        FolderHelper.saveFolder(getContext(), this.folderInfo);
    }

    /**
     * Runs in the constructor and on each non-deferred refresh. With needsSort false, positions
     * are renumbered and the folder saved only if a number changed; with it true, updatePositions
     * is never called.
     */
    @SuppressWarnings("unchecked")
    private void sortItems() {
        // Indices into folderInfo.items, ordered by item position
        SortedMap treeMap = new TreeMap(positionComparator);
        int i = 0;
        for (ShortcutInfo item : this.folderInfo.items) {
            treeMap.put(item, Integer.valueOf(i));
            i++;
        }
        this.sortedPositions = treeMap.values().toArray();
        if (!(this.needsSort || !updatePositions())) {
            saveItems();
        }
    }

    /**
     * Positions 3, 7, 9 become 0, 1, 2 and the method returns true.
     */
    private boolean updatePositions() {
        int itemCount = getItemCount();
        boolean changed = false;
        int i = 0;
        while (i < itemCount) {
            if (getItemAt(i).position != i) {
                changed = true;
            }
            getItemAt(i).position = i;
            i++;
        }
        return changed;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        ShortcutInfo itemAt = getItemAt(position);
        ShortcutIcon create = ShortcutIcon.create(R.layout.application, this.launcher, viewGroup, itemAt);
        if (create.getGhostView() != null) {
            create.setVisibility(View.INVISIBLE);
        }
        if (this.selectedItems.contains(itemAt)) {
            create.setOutLineShortcutIcon(true);
            create.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Selected items become faint outlines, fully transparent in the idle state.
            create.setAlpha(this.launcher.isInIdleState() ? 0.0f : 0.2f);
        } else {
            create.setOutLineShortcutIcon(false);
            create.setLayerType(create.getDefaultLayerType(), null);
            create.setAlpha(1.0f);
        }
        // An animating drag view is retargeted to the new icon, which is hidden meanwhile.
        if (this.dragViews.containsKey(itemAt)) {
            DragView dragView = this.dragViews.get(itemAt);
            if (dragView.isAnimating()) {
                dragView.setTargetView(create);
                create.setVisibility(View.INVISIBLE);
            }
        }
        // Items outside this folder get their title colour mode reset and title refreshed instead.
        if (itemAt.container == this.folderInfo.id) {
            create.showTitle();
        } else {
            create.setTitleColorMode(false, false, 0);
            create.updateTitle();
        }
        if (this.draggingItem != null && this.draggingItem == itemAt && this.dragging) {
            create.setVisibility(View.INVISIBLE);
        }
        if (create.getIconContainer().getScaleX() != 1.0f) {
            create.resetScale();
        }
        // Edit mode is on only when the lock-cells preference is off and the launcher is idle.
        create.setEditMode(!(DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn() || !this.launcher.isInIdleState()));
        return create;
    }
}
