/*
 * Gives FooterState the footer layout that BaseRecyclerAdapter inflates for the load-more row. It
 * also gives the ids of the views for the loading, fail and end states.
 */
package com.mi.android.newsflow.widgeet.factory;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.widgeet.footer.FooterState;

/**
 * Plain load-more footer on the nf_news_flow_load_more layout, with the layout's own texts.
 */
public final class DefaultFooterFactory extends FooterState {

    @Override
    public int getLayoutId() {
        return R.layout.nf_news_flow_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
