package com.mi.android.newsflow.holder;

import android.view.View;

import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.widgeet.adapter.BaseViewHolder;

/**
 * Holder of one news row.
 */
public abstract class NewsBaseHolder extends BaseViewHolder {

    public NewsBaseHolder(View itemView) {
        super(itemView);
    }

    /**
     * Shows item in the row. hideDivider is true when the row must not draw a divider below
     * itself.
     */
    public abstract void bind(NewsFlowItem item, boolean hideDivider);
}
