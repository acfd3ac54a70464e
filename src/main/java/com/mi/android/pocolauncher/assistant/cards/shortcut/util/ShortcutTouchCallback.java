/*
 * Lets a RecyclerView's items be reordered by drag but never by swipe, acting as its
 * ItemTouchHelper callback. getMovementFlags decides whether a drag may start. onMove runs as the
 * dragged item passes over another and reports the source and target adapter positions to
 * moveListener. Items of view type 4 are locked on both ends: they cannot be picked up and nothing
 * can be dropped onto them. Dragging works only under a GridLayoutManager.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.mi.android.pocolauncher.assistant.interfaces.SizeChangeListener;

/**
 * 功能：RecyclerView 条目拖动的回调
 */
public final class ShortcutTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Stays null until a caller assigns it; onMove checks for null before every call.
     */
    public SizeChangeListener moveListener = null;

    public ShortcutTouchCallback() {

    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 类型为 4 的条目不能拖动
        if (viewHolder.getItemViewType() == 4) {
            return 0;
        }

        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // 63 combines UP, DOWN, LEFT, RIGHT, START and END (1+2+4+8+16+32), so grid items can
            // be dragged in every direction; the second argument of 0 gives no swipe directions.
            return makeMovementFlags(63, 0);
        }
        // Any other layout manager gets no flags, so its items cannot be dragged at all.
        return makeMovementFlags(0, 0);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        new StringBuilder("onMove() called with: recyclerView = [").append(recyclerView).append("], viewHolder = [").append(source)
                .append("], target = [").append(target).append("]");
        // Refusing a type 4 target keeps locked items in place even while another item is dragged
        // over them.
        if (source.getItemViewType() == 4
                || target.getItemViewType() == 4) {
            return false;
        }
        // The callback never touches the adapter itself, so any reordering of the underlying data
        // has to happen in the listener before true is returned.
        if (moveListener != null) {
            moveListener.onSizeChanged(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public final void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        new StringBuilder("onSelectedChanged() called with: viewHolder = [").append(viewHolder).append("], actionState = [")
                .append(actionState).append("]");
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

}
