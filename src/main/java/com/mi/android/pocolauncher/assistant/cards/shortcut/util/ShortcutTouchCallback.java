package com.mi.android.pocolauncher.assistant.cards.shortcut.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mi.android.pocolauncher.assistant.interfaces.SizeChangeListener;

/**
 * 功能：RecyclerView 条目拖动的回调
 */
public final class ShortcutTouchCallback extends android.support.v7.widget.a.a.a_2 {

    /**
     * Stays null until a caller assigns it; b checks for null before every call.
     */
    public SizeChangeListener moveListener = null;

    public ShortcutTouchCallback() {

    }

    @Override
    public final int a(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        // 类型为 4 的条目不能拖动
        if (viewHolder.f == 4) {
            return 0;
        }

        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return a(63);
        }
        return a(0);
    }

    @Override
    public final boolean b(RecyclerView recyclerView, RecyclerView.v source, RecyclerView.v target) {
        new StringBuilder("onMove() called with: recyclerView = [").append(recyclerView).append("], viewHolder = [").append(source)
                .append("], target = [").append(target).append("]");
        // An item of type 4 can neither be moved nor act as a drop target, so the move is refused
        // when either side has that type.
        if (source.f == 4
                || target.f == 4) {
            return false;
        }
        // The listener is optional. Without it the move is still accepted, but no one is notified.
        if (moveListener != null) {
            moveListener.onSizeChanged(source.f(), target.f());
        }
        return true;
    }

    @Override
    public final void a(RecyclerView recyclerView, RecyclerView.v viewHolder, int fromPos, RecyclerView.v target, int toPos, int x, int y) {
        super.a(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    @Override
    public final void a(RecyclerView.v viewHolder, int actionState) {
        super.a(viewHolder, actionState);
        new StringBuilder("onSelectedChanged() called with: viewHolder = [").append(viewHolder).append("], actionState = [")
                .append(actionState).append("]");
    }

    @Override
    public final boolean a() {
        return false;
    }

}
