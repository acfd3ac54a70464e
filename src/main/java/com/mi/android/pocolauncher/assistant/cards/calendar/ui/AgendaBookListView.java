/*
 * A vertical LinearLayout that builds one child per adapter position itself, without the recycling
 * a ListView does. setAdapter moves the data-set observer from the old adapter to the new one and
 * fills in rows. Each later onChanged from the adapter runs rebuildViews, which drops every child
 * and asks the adapter for fresh views.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class AgendaBookListView extends LinearLayout {
    private Adapter adapter;
    private AdapterObserver dataObserver;

    public AgendaBookListView(Context context) {
        this(context, null);
    }

    public AgendaBookListView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public AgendaBookListView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setAdapter(Adapter newAdapter) {
        // Detach from the old adapter first, so that its later changes stop rebuilding this view.
        if (adapter != null && dataObserver != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        addMissingViews();
        if (adapter != null) {
            dataObserver = new AdapterObserver();
            adapter.registerDataSetObserver(dataObserver);
        }
    }

    // Reuses existing children and appends views only for positions without one.
    public final void addMissingViews() {
        // Clearing the adapter also clears every row.
        if (adapter == null) {
            removeAllViews();
        } else {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = getChildAt(i);
                // The existing child at this position is passed as the convertView so the adapter
                // can refill it in place; a new view is appended only when no child exists there
                // yet.
                View newChild = adapter.getView(i, child, this);
                if (child == null) {
                    addView(newChild, newChild.getLayoutParams());
                }
            }
        }
    }

    /**
     * Runs only from the observer, which is registered only for a non-null adapter, so adapter is
     * set here.
     */
    public final void rebuildViews() {
        this.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            addView(child, child.getLayoutParams());
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    final class AdapterObserver extends DataSetObserver {
        @Override
        public final void onChanged() {
            rebuildViews();
        }
    }
}
