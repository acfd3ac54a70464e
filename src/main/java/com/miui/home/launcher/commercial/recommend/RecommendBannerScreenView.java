/*
 * Banner-style paged screen view whose clicks open the Uri tagged on the clicked view in the app
 * market, through a VIEW intent limited to the market's package. Clicks on views without a Uri tag
 * do nothing.
 */
package com.miui.home.launcher.commercial.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.launcher.LinkedScreenView;
import com.miui.home.launcher.util.LauncherUtils3;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RecommendBannerScreenView extends LinkedScreenView implements View.OnClickListener {
    public RecommendBannerScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendBannerScreenView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        setOnClickListener(this);

        // Unlike the thumbnail row, this view turns off the push gesture and runs in banner mode.
        setPushGestureEnabled(false);
        setScreenTransitionType(10);
        setScreenLayoutMode(1);
        bannerMode = true;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (view != null && (view.getTag() instanceof Uri)) {
            Uri parse = (Uri) view.getTag();
            Intent intent = new Intent();
            intent.setData(parse);
            // Setting the package makes only the market app handle the Uri. If no activity there
            // matches, startActivity throws ActivityNotFoundException.
            intent.setPackage(LauncherUtils3.getMarketPackageName(mContext));
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            this.mContext.startActivity(intent);
        }
    }
}
