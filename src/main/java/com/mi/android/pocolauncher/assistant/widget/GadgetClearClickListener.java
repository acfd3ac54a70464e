/*
 * Click handler for the clean-up button: it records the click for analytics, then starts a
 * clean-up run on a new thread unless one is already in progress.
 */
package com.mi.android.pocolauncher.assistant.widget;

import android.view.View;

import com.mi.android.pocolauncher.assistant.util.AnalyticsReporter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class GadgetClearClickListener implements View.OnClickListener {
    final GadgetClearView host;

    public GadgetClearClickListener(GadgetClearView clearView) {
        host = clearView;
    }

    @SensorsDataInstrumented
    @Override public final void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        AnalyticsReporter.reportShortcutClick(3, "clean_up_power");

        // Setting the flag here, before the thread starts, keeps a second quick tap from starting
        // another run; the host clears the flag after showing the result.
        if (!host.cleaning) {
            host.cleaning = true;
            new Thread(host.new CleanTask()).start();
        }
    }
}
