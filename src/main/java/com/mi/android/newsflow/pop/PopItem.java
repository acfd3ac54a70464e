/*
 * Represents one popup row: a title and a separator inflated from nf_item_pop into this layout.
 * The one- and two-argument constructors chain to the three-argument one, which does the inflation
 * and the view lookups. The popups toggle the separator per row and use the view's selected state
 * to mark the current choice.
 */
package com.mi.android.newsflow.pop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.newsflow.R;

public class PopItem extends RelativeLayout {
    private TextView titleView;

    private View splitView;

    public PopItem(Context context) {
        this(context, null);
    }

    public PopItem(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PopItem(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.nf_item_pop, this);
        titleView = (TextView) findViewById(R.id.text);
        splitView = findViewById(R.id.news_flow_split);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Only delegates to the parent, so the selected look comes from the layout's state-based
     * resources.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    /**
     * GONE also removes the separator's space, so the last row is shorter by its height.
     */
    public final void hideSplit() {
        splitView.setVisibility(View.GONE);
    }

    public final void showSplit() {
        splitView.setVisibility(View.VISIBLE);
    }
}
