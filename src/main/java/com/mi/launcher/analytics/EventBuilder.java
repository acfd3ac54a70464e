/*
 * Fluent builder for one analytics event. It copies each parameter into both an Android Bundle for
 * Firebase and a JSONObject for Sensors, so both backends receive the same data. send hands the
 * builder to AnalyticsReporter.enqueue, which keeps a reference until the next flush.
 */
package com.mi.launcher.analytics;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventBuilder {
    /**
     * Package-private so that AnalyticsReporter.flushEvents can read the name and both payloads
     * directly.
     */
    String eventName;
    Bundle bundle;
    JSONObject json;

    private EventBuilder(String eventName) {
        this.eventName = eventName;
        this.bundle = new Bundle();
        this.json = new JSONObject();
    }

    public static EventBuilder create(String eventName) {
        return new EventBuilder(eventName);
    }

    /**
     * If the JSON put fails, the exception is swallowed, so the key can end up in the Bundle but
     * not in the JSON.
     */
    public final EventBuilder addParam(String key, String value) {
        bundle.putString(key, value);
        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            e.getMessage();
        }
        return this;
    }

    public final EventBuilder addParam(String key, int value) {
        bundle.putInt(key, value);
        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            e.getMessage();
        }
        return this;
    }

    public final EventBuilder addParam(String key, long value) {
        bundle.putLong(key, value);
        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            e.getMessage();
        }
        return this;
    }

    /**
     * The builder is queued by reference, so any addParam calls made after send and before the
     * flush change what is reported.
     */
    public final void send() {
        AnalyticsReporter.enqueue(this);
        new StringBuilder("event name = ").append(this.eventName).append(" property = ").append(this.json.toString());
    }
}
