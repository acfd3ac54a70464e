/*
 * A load-more footer that binds the footer layout's loading, fail and end views. On each apply it
 * sets their text colours and strings and makes the fail view a retry button. apply first lets
 * FooterState set visibility, then picks colours by the dark-mode flag and loads strings through
 * the stored context's resources. A tap on the fail view is reported to the analytics helper and
 * then passed to retryListener if one is set.
 */
package com.mi.android.newsflow.widgeet.footer;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.widgeet.adapter.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class LoadMoreFooter extends FooterState {

    private boolean darkMode = false;

    /**
     * Read when the fail view is tapped, not when apply runs, so it can be set or replaced after
     * binding.
     */
    public View.OnClickListener retryListener;

    private void setText(BaseViewHolder holder, int id, int resId) {
        holder.setText(id, context.getResources().getString(resId));
    }

    private void setTextColor(BaseViewHolder holder, int id, int resId) {
        holder.setTextColor(id, getColor(resId));
    }

    private int getColor(int id) {
        return ContextCompat.getColor(context, id);
    }

    private Context context;

    public LoadMoreFooter(Context context) {
        this.context = context;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.nf_news_flow_load_more;
    }

    @Override
    protected final int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected final int getFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected final int getEndViewId() {
        return R.id.load_more_load_end_view;
    }

    @Override
    public final void apply(final BaseViewHolder holder) {
        super.apply(holder);
        // Dark mode switches the loading and end texts to a translucent white. The retry prompt
        // stays black in both modes.
        int colorId = darkMode ? R.color.nf_white_30alpha : R.color.white;
        setTextColor(holder, R.id.loading_text, colorId);
        setTextColor(holder, R.id.tv_prompt, R.color.black);
        setTextColor(holder, R.id.tv_load_more_end_tip, colorId);
        setText(holder, R.id.loading_text, R.string.nf_news_loading);
        setText(holder, R.id.tv_prompt, R.string.nf_load_more_retry);
        setText(holder, R.id.tv_load_more_end_tip, R.string.nf_no_more_contents);

        // A new listener is attached on every apply and replaces the one set on this view by the
        // previous bind.
        holder.getView(R.id.load_more_load_fail_view).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
    }
}
