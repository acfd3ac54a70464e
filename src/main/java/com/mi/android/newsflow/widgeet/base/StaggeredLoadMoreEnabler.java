/*
 * Runs after layout, like its linear counterpart, and enables paging only when the grid's rows
 * reach beyond the screen.
 */
package com.mi.android.newsflow.widgeet.base;

import android.support.v7.widget.StaggeredGridLayoutManager;

import com.mi.android.newsflow.widgeet.adapter.BaseRecyclerAdapter;

/**
 * The staggered-grid form of LinearLoadMoreEnabler: paging is switched on only when the rows fill
 * the screen.
 */
public final class StaggeredLoadMoreEnabler implements Runnable {
    private final BaseRecyclerAdapter adapter;
    private final StaggeredGridLayoutManager layoutManager;

    public StaggeredLoadMoreEnabler(BaseRecyclerAdapter adapter, StaggeredGridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public void run() {
        // Passing null lets the manager allocate the array, which holds one fully visible last
        // position per span.
        int[] last = layoutManager.findLastCompletelyVisibleItemPositions(null);
        int lastPosition = 0;
        for (int position : last) {
            lastPosition = Math.max(lastPosition, position);
        }
        // Example: with 10 rows and span maxima of 6 and 9, 9 + 1 == 10, so every row fits and
        // paging stays off.
        if (lastPosition + 1 != adapter.getItemCount()) {
            adapter.setLoadMoreEnabled(true);
        }
    }
}
