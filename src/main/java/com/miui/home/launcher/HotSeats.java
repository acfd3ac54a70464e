package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.popup.PopupContainerWithArrow;
import com.miui.home.launcher.util.LauncherUtils3;

/**
 * The dock under the pages: one row of up to LauncherConfig.getHotseatMaxCount() icons and
 * folders (container -101), each item's cellX being its place in the row. A long press drags an
 * icon out; items dropped on the row go in at the place under the finger and the row is renumbered
 * and saved.
 */
public class HotSeats extends LinearLayout implements DragPreview, CellContainer, IconContainer,
        ThemeUtils.ThemeAware, View.OnLongClickListener, ForceTouchLayer.TouchMenuListener {
    /** The loader cleared the row; it is filled again by the next bind. */
    boolean needsRebind;
    /** A force touch menu is open over one of the icons: no drag starts meanwhile. */
    private boolean menuShowing;
    private Launcher launcher;
    private DragController dragController;
    private View draggingView;
    private float downX;
    private float downY;
    private final Rect frame = new Rect();

    public HotSeats(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setLaucher(Launcher launcher) {
        this.launcher = launcher;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    /** Only single-cell icons and folders go in the dock. */
    public static boolean canAccept(ItemInfo item) {
        return (item instanceof ShortcutInfo || item instanceof FolderInfo) && item.spanX == 1 && item.spanY == 1;
    }

    public int getScreenCount() {
        return getChildCount();
    }

    public View getItemViewAt(int index) {
        return getChildAt(index);
    }

    public View findViewByInfo(ItemInfo info) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() == info) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** Makes the icon of the item and puts it at its place (cellX) in the row. */
    public ItemIcon addItemAt(ItemInfo info, int index, boolean animate) {
        ItemIcon icon = launcher.createItemIcon(this, info);
        if (icon == null) {
            return null;
        }
        info.container = -101L;
        info.cellX = index;
        icon.setOnLongClickListener(this);
        int position = 0;
        while (position < getChildCount() && CellLayout.getItemInfo(getChildAt(position)).cellX <= index) {
            position++;
        }
        addView(icon, position, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        Workspace.applyTitleColor(icon);
        if (animate) {
            icon.setAlpha(0f);
            icon.animate().alpha(1f).setDuration(300L);
        }
        return icon;
    }

    /** Forgets a drag under way, before the loader clears the row. */
    public void reset() {
        if (draggingView != null) {
            draggingView.setVisibility(VISIBLE);
            draggingView = null;
        }
    }

    /** The bind is done: the items are numbered by their places in the row. */
    public void finishBinding() {
        needsRebind = false;
        saveOrder(null);
    }

    /** Numbers the items by their places and stores those that moved (and the dropped one). */
    private void saveOrder(ItemInfo dropped) {
        for (int i = 0; i < getChildCount(); i++) {
            ItemInfo info = CellLayout.getItemInfo(getChildAt(i));
            if (info != null && (info == dropped || info.cellX != i || info.container != -101L)) {
                info.cellX = i;
                info.cellY = -1;
                info.screenId = -1L;
                info.container = -101L;
                FolderHelper.moveItemInDatabase(getContext(), info, -101L, -1L, i, -1);
            }
        }
    }

    @Override
    public void removeIconView(View icon) {
        removeView(icon);
    }

    /** The icon under the last touch down, for a force touch. */
    public View getForceTouchSelectedView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(frame);
            if (child.getVisibility() == VISIBLE && frame.contains((int) downX, (int) downY)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onLongClick(View view) {
        if (launcher == null || menuShowing || launcher.isFolderOpen() || launcher.isAllAppsVisible()) {
            return false;
        }
        if (DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn()) {
            LauncherUtils3.notifyCellsLocked(getContext());
            return true;
        }
        view.setPressed(false);
        if (dragController.startDrag(view, this, 1, PopupContainerWithArrow.getDragOptions(view))) {
            draggingView = view;
            view.setVisibility(INVISIBLE);
        }
        return true;
    }

    @Override
    public void onMenuShow() {
        menuShowing = true;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).cancelLongPress();
        }
    }

    @Override
    public void onMenuHide() {
        menuShowing = false;
    }

    @Override
    public void onThemeChanged() {
        for (int i = 0; i < getChildCount(); i++) {
            Workspace.applyTitleColor(getChildAt(i));
        }
    }

    // ---- drop target ----

    @Override
    public boolean isDropEnabled() {
        return getVisibility() == VISIBLE && !DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn();
    }

    @Override
    public View getHitView() {
        return this;
    }


    /** A folder in the row under the dragged icon takes it. */
    @Override
    public DropTarget getDropTargetDelegate(DragObject dragObject) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FolderIcon && dragObject.getDragInfo() instanceof ShortcutInfo
                    && dragObject.x >= child.getLeft() && dragObject.x < child.getRight()) {
                return (FolderIcon) child;
            }
        }
        return null;
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        ItemInfo info = dragObject.getDragInfo();
        if (info == null || !canAccept(info)) {
            return false;
        }
        View own = findViewByInfo(info);
        return own != null || getChildCount() < LauncherConfig.getHotseatMaxCount();
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        dragObject.onEnterDropTarget();
    }

    @Override
    public void onDragOver(DragObject dragObject) {
    }

    @Override
    public void onDragExit(DragObject dragObject) {
    }

    /** The place in the row under x: the number of icons whose middle is left of it. */
    private int indexAt(int x, View skip) {
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != skip && (child.getLeft() + child.getRight()) / 2 < x) {
                index++;
            }
        }
        return LauncherConfig.isLayoutRtl() ? getChildCount() - (skip != null ? 1 : 0) - index : index;
    }

    @Override
    public boolean onDrop(DragObject dragObject) {
        ItemInfo info = dragObject.getDragInfo();
        View own = findViewByInfo(info);
        int index = indexAt(dragObject.x, own);
        if (own != null) {
            removeView(own);
            addView(own, Math.min(index, getChildCount()), own.getLayoutParams());
            draggingView = null;
        } else {
            // Placed after the items before it, so it lands between them.
            for (int i = 0; i < getChildCount(); i++) {
                CellLayout.getItemInfo(getChildAt(i)).cellX = i < index ? i : i + 1;
            }
            launcher.placeItemInHotseat(info, index, false, null);
            own = findViewByInfo(info);
        }
        saveOrder(info);
        // The drag view flies to the icon, which shows when it lands.
        if (own != null && !dragObject.dropAnimationHandled) {
            own.setVisibility(INVISIBLE);
            dragObject.getDragView().setTargetView(own);
        } else if (own != null) {
            own.setVisibility(VISIBLE);
        }
        return true;
    }


    /**
     * A drag out of the dock ended: cancelled, the icon comes back; taken by another target, it
     * leaves the row and the rest close up.
     */
    @Override
    public void onDropCompleted(DropTarget target, DragObject dragObject) {
        if (target == this || draggingView == null) {
            return;
        }
        if (target == null || dragObject.isCancelled()) {
            // The icon shows again once the drag view has flown back to it.
            dragObject.getDragView().setTargetView(draggingView);
            dragObject.onDropFinished();
        } else {
            removeView(draggingView);
            saveOrder(null);
        }
        draggingView = null;
    }
}
