// Stand-in for the analytics SDK's event client, which no registry serves: there is no analytics server here, so
// events and properties are only written to the log, never uploaded.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.json.JSONObject;

public class SensorsDataAPI {
    private static final String TAG = "SensorsDataAPI";
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    public enum DebugMode {
        DEBUG_OFF
    }

    public enum AutoTrackEventType {
        APP_START
    }

    private boolean logEnabled = true;

    public static SensorsDataAPI sharedInstance(Context context, String serverUrl, DebugMode debugMode) {
        return INSTANCE;
    }

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void unregisterSuperProperty(String property) {
    }

    public void registerSuperProperties(JSONObject superProperties) {
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
    }

    public void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public void identify(String distinctId) {
    }

    public void setFlushNetworkPolicy(int networkType) {
    }

    public void track(String eventName, JSONObject properties) {
        if (logEnabled) {
            Log.d(TAG, "track " + eventName + " " + properties);
        }
    }

    public void profileSetOnce(JSONObject properties) {
    }
}
