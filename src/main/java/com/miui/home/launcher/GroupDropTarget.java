/*
 * An edit-mode button drop target that groups dragged shortcuts into a new folder. canDrop accepts
 * only shortcut drags while the launcher is in idle state. onDropCompleted collects the items and
 * source containers, checks whether all came from one folder that is now empty, and then either
 * builds a folder from them or returns them and shows the toast chosen by dropErrorCode.
 * updateState switches the button and records that code, and a click groups the launcher's current
 * selection.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils3;

/**
 * Drop target that groups the dropped items into a folder.
 */
public class GroupDropTarget extends ButtonDropTarget {
    /**
     * Chooses the toast shown by animateIn: 0, 1 and 2 map to the three group error strings, and
     * any other value, including the initial -1, shows nothing.
     */
    private int dropErrorCode = -1;

    public GroupDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTag(GroupDropTarget.class.getSimpleName());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mActiveColor = ThemeUtils.getThemeColor(getContext(), android.R.attr.colorAccent);
        setDrawable(R.integer.group);
        setText(R.string.edit_mode_group);
    }

    @Override
    protected final boolean canDrop(DragObject dragObject) {
        // Accepts only ShortcutInfo drags, and only while the launcher reports idle state.
        if (mLauncher.isInIdleState()) {
            return dragObject.getDragInfo() instanceof ShortcutInfo;
        }
        return false;
    }

    @Override
    protected final boolean canAcceptItems(ShortcutInfo[] items) {
        return true;
    }

    @Override
    public final void onDropCompleted(DragObject dragObject) {
        // Parallel arrays, one slot per drag view: the item and the container it was dragged from.
        ShortcutInfo[] items = new ShortcutInfo[dragObject.dragViews.length];
        CellContainer[] holders = new CellContainer[dragObject.dragViews.length];
        for (int i = 0; i < dragObject.dragViews.length; i++) {
            items[i] = (ShortcutInfo) dragObject.getDragInfoAt(i);
            holders[i] = dragObject.getSourceContainerAt(i);
        }
        boolean folderEmpty = false;
        boolean allInOneFolder = true;
        FolderInfo lastRemoveFolder = null;
        // every item has to come out of one and the same folder
        for (ShortcutInfo item : items) {
            // A null item, an item in either of the two special containers, or one whose folder is
            // not found ends the check with allInOneFolder false.
            if (item != null
                    && item.container != -100L
                    && item.container != -101L) {
                FolderInfo folderInfo = this.mLauncher.getFolderById(item.container);
                if (folderInfo != null) {
                    if (lastRemoveFolder == null) {
                        lastRemoveFolder = folderInfo;
                        continue;
                    }
                    if (lastRemoveFolder == folderInfo) {
                        continue;
                    }
                }
            }
            allInOneFolder = false;
            break;
        }
        // All items from one folder that now holds no items records error 2 and turns the button
        // off.
        if (allInOneFolder && lastRemoveFolder != null && lastRemoveFolder.items.size() == 0) {
            folderEmpty = true;
        }
        if (folderEmpty) {
            updateState(false, 2);
        }
        // While active, the items leave their parents and become a new folder; otherwise they are
        // re-added one by one, stopping at the first null, and the error toast follows.
        if (active) {
            for (ShortcutInfo item : items) {
                if (item != null) item.removeFromParent();
            }
            this.mLauncher.createFolderFromShortcuts(items, holders);
            return;
        }
        for (int i = 0; i < items.length && items[i] != null; i++) {
            this.mLauncher.addItem(items[i], false);
            items[i].removeFromParent();
        }
        animateIn();
    }

    @Override
    public final boolean onDrop(DragObject dragObject) {
        return super.onDrop(dragObject);
    }

    @Override
    protected final void onDropTargetClick() {
        // A click without an active button shows the recorded error toast instead.
        if (active) {
            Launcher launcher = this.mLauncher;
            launcher.createFolderFromShortcuts(launcher.getSelectedItems(), launcher.getSelectedHolders());
            return;
        }
        animateIn();
    }

    private void animateIn() {
        switch (dropErrorCode) {
            case 0:
                LauncherUtils3.showToast(this.mLauncher, R.string.edit_mode_group_error_full, 0);
                return;
            case 1:
                LauncherUtils3.showToast(this.mLauncher, R.string.edit_mode_group_error_in_folder, 0);
                return;
            case 2:
                LauncherUtils3.showToast(this.mLauncher, R.string.edit_mode_group_error_one_folder, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Activating switches the button on only if it is off and leaves dropErrorCode unchanged;
     * deactivating always records the code, then switches the button off if it was on.
     */
    public final void updateState(boolean active, int dropErrorCode) {
        if (active) {
            if (this.active) {
                return;
            }
            setButtonActive(true);
            return;
        }
        this.dropErrorCode = dropErrorCode;
        if (!this.active) {
            return;
        }
        setButtonActive(false);
    }

    @Override
    public final void onDragCancelled() {
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public final DragPreview getDropTargetDelegate(DragObject dragObject) {
        return null;
    }
}
