package com.mi.android.newsflow.widgeet;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * Smooth scroller of the list's scroll-to-top. getLayoutId gives where the target row ends up:
 * -1 at the top of the list, 1 at the bottom, 0 wherever it is first fully shown.
 */
public abstract class HeaderViewHolder extends LinearSmoothScroller {

    public HeaderViewHolder(Context context) {
        super(context);
    }

    public abstract int getLayoutId();

    @Override
    protected int getVerticalSnapPreference() {
        return getLayoutId();
    }
}
