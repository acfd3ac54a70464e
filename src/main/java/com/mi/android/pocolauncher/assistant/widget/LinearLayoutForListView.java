/*
 * Vertical LinearLayout that shows every item of an Adapter as a direct child, reusing only the
 * child already at the same index. setAdapter swaps the data-set observer and rebuilds, and after
 * that each onChanged from the adapter rebuilds again through refreshViews.
 */
package com.mi.android.pocolauncher.assistant.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * @Desc listView adapter bind
 */

public class LinearLayoutForListView extends LinearLayout {

    private AdapterObserver dataObserver;

    private Adapter adapter;

    public LinearLayoutForListView(final Context context) {
        this(context, null);
    }

    public LinearLayoutForListView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearLayoutForListView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalOrientation();
    }

    public void setVerticalOrientation() {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        // The old observer is detached so the previous adapter no longer triggers refreshes here.
        if (this.adapter != null && dataObserver != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        // reload the views
        refreshViews();
        // Passing null removes all children and leaves no observer registered.
        if (this.adapter != null) {
            dataObserver = new AdapterObserver();
            adapter.registerDataSetObserver(dataObserver);
        }
    }

    private void refreshViews() {
        if (adapter == null) {
            removeAllViews();
            return;
        }
        // Each position gets the existing child at the same index as its convertView. The returned
        // view is added only when no child existed there, so for an existing child only the
        // changes made to that passed view appear.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = getChildAt(i);
            View child = adapter.getView(i, item, this);
            if (item == null) {
                addView(child, child.getLayoutParams());
            }
        }
        // remove surplus children from the end so indices stay valid
        for (int i = getChildCount() - 1; i >= adapter.getCount(); i--) {
            // With five children and a count of three, index 4 and then index 3 are removed.
            removeView(getChildAt(i));
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    final class AdapterObserver extends DataSetObserver {
        /**
         * Only onChanged is handled; an invalidation leaves the children as they are.
         */
        @Override public final void onChanged() {
            refreshViews();
        }
    }
}
