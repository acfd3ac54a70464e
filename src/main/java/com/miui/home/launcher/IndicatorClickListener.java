/*
 * Routes a tap on a page-indicator child to its ScreenView, passing along which indicator position
 * was tapped.
 */
package com.miui.home.launcher;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

final class IndicatorClickListener implements View.OnClickListener {
    final ScreenView screen;

    IndicatorClickListener(ScreenView screenView) {
        this.screen = screenView;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Passes the tapped child's position within indicatorContainer; a view that is not a
        // direct child of that container yields -1.
        this.screen.handleIndicatorClick(this.screen.indicatorContainer.indexOfChild(view));
    }
}
