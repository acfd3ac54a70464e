/*
 * Buffers analytics events and sends them in batches to both Sensors Analytics and Firebase
 * Analytics; Firebase sends and Firebase user properties also depend on the "firebase_open" remote
 * flag. init must run first: it configures the Sensors instance, stores the Firebase instance,
 * registers shared properties on both backends and starts the flush timer. EventBuilder.send feeds
 * enqueue, which flushes on a computation thread once more than 100 events wait or 30 minutes have
 * passed. pause and resume share the paused flag, which drops batches, blocks user-property writes
 * and switches off collection and network flushing.
 */
package com.mi.launcher.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mi.android.globallauncher.commonlib.config.RemoteConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsReporter {
    /**
     * Keys are insertion positions starting at 0 and restart at 0 after each flush clears the
     * array.
     */
    private static SparseArray<EventBuilder> pendingEvents;
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Measured with elapsedRealtime, so changes to the wall clock do not affect the 30-minute
     * check.
     */
    private static long lastFlushTime;

    private static boolean paused;

    static {
        pendingEvents = new SparseArray<>();
    }

    /**
     * Sets ch, MT and uuid identically on Sensors (as super properties) and Firebase (as user
     * properties), and uses uuid as the Sensors identity.
     */
    public static void init(Context context, String serverUrl, boolean isChina, boolean isNetworkConnected, String uuid) {
        SensorsDataAPI.sharedInstance(context, "https://" + "sa.api.launcher.example/sa?project=ok_launcher&r=" + serverUrl, SensorsDataAPI.DebugMode.DEBUG_OFF);
        SensorsDataAPI.sharedInstance().unregisterSuperProperty("$device_id");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ch", isChina ? "E10" : "Others");
            jsonObject.put("MT", getMediaType(isChina, isNetworkConnected));
            jsonObject.put("uuid", uuid);
            SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            List<SensorsDataAPI.AutoTrackEventType> types = new ArrayList<>();
            types.add(SensorsDataAPI.AutoTrackEventType.APP_START);
            SensorsDataAPI.sharedInstance().enableAutoTrack(types);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SensorsDataAPI.sharedInstance().enableLog(false);
        SensorsDataAPI.sharedInstance().identify(uuid);

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        setFirebaseProperty("ch", isChina ? "E10" : "Others");
        setFirebaseProperty("MT", getMediaType(isChina, isNetworkConnected));
        setFirebaseProperty("uuid", uuid);
        // Starts the first 30-minute window at init instead of at boot.
        lastFlushTime = SystemClock.elapsedRealtime();
    }

    private static void setNetworkFlushPolicy(boolean wifi) {
        SensorsDataAPI.sharedInstance().setFlushNetworkPolicy(wifi ? 255 : 0);
    }

    public static void setCollectionEnabled(boolean enabled) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
        }
    }

    public static void pause() {
        paused = true;
        setNetworkFlushPolicy(false);
        setCollectionEnabled(false);
    }

    private static final long REPORT_TIME_PERIOD = 1000 * 60 * 30; // 30 mins

    public static void resume() {
        // The remote "firebase_proportion" flag gates resuming, so while it is false a paused
        // reporter stays paused.
        if (!RemoteConfig.mInstance.getBoolean("firebase_proportion")) {
            return;
        }
        paused = false;
        setNetworkFlushPolicy(true);
        setCollectionEnabled(true);
    }

    public static void enqueue(EventBuilder eventBuilder) {
        int index = pendingEvents.size();
        pendingEvents.append(index, eventBuilder);
        // A flush happens when the 101st event is added, or when an event arrives more than
        // 1,800,000 ms after the last flush. Time alone never flushes without a new event.
        if (pendingEvents.size() > 100 || SystemClock.elapsedRealtime() - lastFlushTime > REPORT_TIME_PERIOD) {
            // The background flush gets a snapshot copy, so events appended to the cleared array
            // afterwards are not read during iteration.
            SparseArray<EventBuilder> cachedEvents = pendingEvents.clone();
            pendingEvents.clear();
            lastFlushTime = SystemClock.elapsedRealtime();
            // When paused, the batch has already been cleared and the timer reset, so those events
            // are discarded, not kept for later.
            if (paused) return;
            if (cachedEvents.size() > 0) {
                // report the batch off the calling thread
                Observable.fromCallable((Callable<Boolean>) () -> flushEvents(cachedEvents)).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe();
            }
        }
    }

    /**
     * Always sends to Sensors; sends to Firebase only when the instance exists and "firebase_open"
     * is true. A Firebase failure is caught per event, so the remaining events still go out.
     * Returns true only to satisfy the Callable.
     */
    private static Boolean flushEvents(SparseArray<EventBuilder> cachedEvents) {
        for (int i = 0; i < cachedEvents.size(); i++) {
            EventBuilder eventBuilder = cachedEvents.get(cachedEvents.keyAt(i));
            if (eventBuilder != null) {
                SensorsDataAPI.sharedInstance().track(eventBuilder.eventName, eventBuilder.json);
                try {
                    if (firebaseAnalytics != null && RemoteConfig.mInstance.getBoolean("firebase_open")) {
                        firebaseAnalytics.logEvent(eventBuilder.eventName, eventBuilder.bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public static void setUserProperty(String key, String value) {
        if (paused) return;
        // Empty or null keys and values are skipped on both backends.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) return;
        try {
            JSONObject json = new JSONObject();
            json.put(key, value);
            SensorsDataAPI.sharedInstance().profileSetOnce(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setFirebaseProperty(key, value);
        new StringBuilder("set user property, ").append(key).append(" = ").append(value);
    }

    private static void setFirebaseProperty(String key, String value) {
        try {
            if (firebaseAnalytics != null && RemoteConfig.mInstance.getBoolean("firebase_open")) {
                firebaseAnalytics.setUserProperty(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * China always maps to "1" whatever the network state; otherwise connected maps to "2" and
     * disconnected to "3".
     */
    private static String getMediaType(boolean isChina, boolean isNetworkConnected) {
        if (isChina) return "1";
        return isNetworkConnected ? "2" : "3";
    }
}
