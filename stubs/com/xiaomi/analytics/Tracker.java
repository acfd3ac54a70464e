// Stand-in for the analytics SDK's tracker, which no registry serves here: there is no analytics service, so each
// event is written to the log under its config key, never uploaded.
package com.xiaomi.analytics;

import android.util.Log;

public class Tracker {
    private static final String TAG = "Analytics";

    private final String configKey;

    Tracker(String configKey) {
        this.configKey = configKey;
    }

    public void track(String packageName, Action action) {
        Log.d(TAG, configKey + " " + packageName + " " + action);
    }

    public void track(String packageName, Action action, LogEvent.IdType idType) {
        Log.d(TAG, configKey + " " + packageName + " " + idType + " " + action);
    }
}
