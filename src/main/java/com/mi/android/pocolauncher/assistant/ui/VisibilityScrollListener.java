/*
 * Computes what percentage of each visible item's height lies inside the RecyclerView's on-screen
 * area and hands the position-to-percent map to the callback. It runs when scrolling comes to rest
 * and whenever notifyVisibleItems is called directly. Both recyclerView and listener must be set
 * before either happens.
 */
package com.mi.android.pocolauncher.assistant.ui;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

public final class VisibilityScrollListener extends RecyclerView.OnScrollListener {

    VisibilityCallback listener;
    private Rect visibleRect = new Rect();
    private Rect itemRect = new Rect();

    RecyclerView recyclerView;

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int state) {
        super.onScrollStateChanged(recyclerView, state);
        // 0 is RecyclerView.SCROLL_STATE_IDLE, so percentages are recomputed only once a scroll
        // has settled.
        if (state == 0) {
            notifyVisibleItems();
        }
    }

    public final void notifyVisibleItems() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            int firstPosition = manager.findFirstVisibleItemPosition();
            int lastPosition = manager.findLastVisibleItemPosition();
            SparseIntArray visibles = new SparseIntArray();
            recyclerView.getGlobalVisibleRect(visibleRect);
            // For each item, the share (0-100) of its height lying inside the list's visible area
            for (int i = firstPosition; i <= lastPosition; i++) {
                View v = layoutManager.findViewByPosition(i);
                if (v != null) {
                    v.getGlobalVisibleRect(itemRect);
                    int circle;
                    // With the list ending at 1000, an item spanning 900 to 1000 with height 200
                    // gives (1000 − 900) × 100 / 200 = 50. An item whose visible rect reaches 150
                    // below a list top of 0 gives 75.
                    if (itemRect.bottom >= visibleRect.bottom) {
                        circle = ((visibleRect.bottom - itemRect.top) * 100) / layoutManager.findViewByPosition(i).getHeight();
                    } else {
                        circle = ((itemRect.bottom - visibleRect.top) * 100) / layoutManager.findViewByPosition(i).getHeight();
                    }
                    // A fully visible item in the middle gives more than 100 (for example, a
                    // bottom at 600 with height 200 gives 300), so the value is capped.
                    if (circle > 100) {
                        circle = 100;
                    }
                    visibles.put(i, circle);
                }
            }
            listener.onVisiblePercentCalculated(visibles);
        }
    }

    interface VisibilityCallback {
        void onVisiblePercentCalculated(SparseIntArray percents);
    }
}
