/*
 * Parses the log-events part of the cloud config. extractLogEventsApp takes the "app" string of
 * the first array entry whose "ct" is "4". parseLogEventsConfig then reads that string's
 * "logEvents" array into a list of event type names. AdConfigManager wraps the list in a
 * LogEventFilter.
 */
package com.xiaomi.miglobaladsdk.config;

import android.text.TextUtils;

import com.miui.zeus.logger.Log2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class LogEventsConfig {

    private final List<String> logEvents = new ArrayList<String>();

    List<String> getLogEvents() {
        return logEvents;
    }

    /**
     * Returns "" when no entry matches or on any JSON error, such as input that is not an array or
     * an entry without "ct" before the match. For example, [{"ct":"3"},{"ct":"4","app":"X"}]
     * returns "X".
     */
    static String extractLogEventsApp(String response) {
        try {
            JSONArray reportAppsJson = new JSONArray(response);
            String logEventsApp = "";
            for (int i = 0; i < reportAppsJson.length(); i++) {
                JSONObject json = reportAppsJson.getJSONObject(i);
                String ct = json.getString("ct");
                //取logEvents配置的app
                if ("4".equals(ct)) {
                    logEventsApp = json.getString("app");
                    break;
                }
            }
            return logEventsApp;
        } catch (Exception e) {
            Log2.exception("LogEventsConfigResponse", "LogEventsConfigResponse getConfigString error", e);
            return "";
        }
    }

    /**
     * Returns null only for empty input. On a parse error it returns the object created before the
     * failure, so a missing "logEvents" key yields an empty list rather than null.
     */
    static LogEventsConfig parseLogEventsConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        LogEventsConfig res = null;
        try {
            res = new LogEventsConfig();
            JSONObject obj = new JSONObject(json);
            JSONArray logEvents = obj.getJSONArray("logEvents");
            fillList(res.logEvents, logEvents);
        } catch (Exception e) {
            Log2.exception("LogEventsConfigResponse", "LogEventsConfigResponse createFromConfigJson error", e);
        }
        return res;
    }

    private static void fillList(List<String> contentList, JSONArray jsonArray) {
        if(contentList == null) {
            Log2.debug("LogEventsConfigResponse", "logEvent is null");
            return;
        }
        if (jsonArray == null) {
            Log2.debug("LogEventsConfigResponse", "jsonArray is null");
            return;
        }
        // Clears any earlier contents, then adds entries in order. Entries that read as empty
        // strings are skipped, and duplicates are kept.
        contentList.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String event = jsonArray.optString(i);
                if (TextUtils.isEmpty(event)) {
                    continue;
                }
                Log2.info("LogEventsConfigResponse", "logEvent: " + event);
                contentList.add(event);
            }
        } catch (Exception e) {
            Log2.exception("LogEventsConfigResponse", "LogEventsConfigResponse saveToList error", e);
        }
    }

}
