/*
 * Shows a search bar whose whole area acts as one button. Tapping anywhere records the click for
 * analytics, then opens the global search activity through GlobalSearchManager with this view's
 * context.
 */
package com.mi.android.newsflow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mi.android.globallauncher.commonlib.util.GlobalSearchManager;
import com.mi.android.newsflow.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SearchView extends RelativeLayout {
    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.nf_layout_search_bar, this, true);
        // The listener sits on this layout, not on a child, so a tap on an inflated child reaches
        // it only when that child does not consume clicks itself.
        setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                GlobalSearchManager.startSearchActivity(getContext());
            }
        });
    }
}
