package com.mi.android.newsflow.widgeet.base;

import android.support.v7.widget.LinearLayoutManager;

import com.mi.android.newsflow.widgeet.adapter.BaseRecyclerAdapter;

/**
 * Posted after the list is laid out: paging is switched on only when the rows fill the screen, so
 * a short first page does not ask for more by itself.
 */
public final class LinearLoadMoreEnabler implements Runnable {
    private final BaseRecyclerAdapter adapter;
    private final LinearLayoutManager layoutManager;

    public LinearLoadMoreEnabler(BaseRecyclerAdapter adapter, LinearLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public void run() {
        boolean fullScreen = layoutManager.findLastCompletelyVisibleItemPosition() + 1 != adapter.getItemCount()
                || layoutManager.findFirstCompletelyVisibleItemPosition() != 0;
        if (fullScreen) {
            adapter.setLoadMoreEnabled(true);
        }
    }
}
