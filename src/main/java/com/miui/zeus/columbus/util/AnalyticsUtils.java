package com.miui.zeus.columbus.util;

import android.content.Context;

import com.miui.zeus.columbus.common.GlobalHolder;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.AdAction;

/** Sends ad events to the analytics tracker of the given config key, under the app's package. */
public class AnalyticsUtils {
    private static final String TAG = "AnalyticsUtils";

    public static void trackAction(String configKey, AdAction action) {
        Context context = GlobalHolder.getApplicationContext();
        if (context == null || action == null) {
            LogUtils.e(TAG, "trackAction: sdk not initialized or no action");
            return;
        }
        Analytics.getInstance(context).getTracker(configKey).track(context.getPackageName(), action);
    }
}
