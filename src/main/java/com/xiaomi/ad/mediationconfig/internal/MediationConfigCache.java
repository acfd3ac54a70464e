/*
 * Persists mediation config data in one private SharedPreferences file held by a process-wide
 * singleton. Config JSON is stored under package name plus ct and refresh intervals under the bare
 * ct. Per-ct request and empty-return counters use the "ct_request" and "ct_return_empty"
 * prefixes, and the file also holds the last fetch time and a stored tracking record. getTrackInfo
 * folds that record, the counters and a first-fetch flag into one comma-separated string sent with
 * the next server request. Every write uses apply, so it is asynchronous but visible to later
 * reads from the same prefs object.
 */
package com.xiaomi.ad.mediationconfig.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.miui.zeus.logger.Log2;

import java.util.Map;
import java.util.Set;

class MediationConfigCache {

    private static volatile MediationConfigCache instance;

    private SharedPreferences prefs;

    /**
     * Returns null for a null context; otherwise the first caller's context builds the single
     * instance and later contexts are ignored.
     */
    public static MediationConfigCache getInstance(Context context) {
        if (null == context) {
            return null;
        }
        if (instance == null) {
            synchronized (MediationConfigCache.class) {
                if (instance == null) {
                    instance = new MediationConfigCache(context);
                }
            }
        }
        return instance;
    }

    private MediationConfigCache(Context context) {
        prefs = context.getSharedPreferences("msa_mediation_config", Context.MODE_PRIVATE);
    }

    /**
     * Empty keys are rejected here and in the other ct-keyed methods, so they neither read nor
     * write an entry.
     */
    public boolean containsKey(String ct) {
        if (TextUtils.isEmpty(ct)) {
            return false;
        }
        return prefs.contains(ct);
    }

    public void save(String ct, String cache) {
        if (TextUtils.isEmpty(ct)) {
            return;
        }
        Editor editor = prefs.edit();
        editor.putString(ct, cache);
        editor.apply();
    }

    public String getCache(String ct) {
        if (TextUtils.isEmpty(ct)) {
            return null;
        }
        // A missing entry yields an empty string, which callers treat the same as no cached
        // config.
        return prefs.getString(ct, "");
    }

    public void saveConfigInterval(String ct, int interval) {
        if (TextUtils.isEmpty(ct)) {
            return;
        }
        Editor editor = prefs.edit();
        editor.putInt(ct, interval);
        editor.apply();
    }

    public int getConfigInterval(String ct) {
        if (TextUtils.isEmpty(ct)) {
            return 0;
        }
        // Zero means no interval is stored, and the request path skips zero when it picks the
        // shortest interval.
        return prefs.getInt(ct, 0);
    }

    public long getLastClockTime() {
        return prefs.getLong("last_clock_time", 0);
    }

    public void saveLastClockTime() {
        Editor editor = prefs.edit();
        // Only a non-zero value here lets the server path answer from cache; resetLastClockTime
        // sets it back to 0 to force a fresh fetch.
        editor.putLong("last_clock_time", System.currentTimeMillis());
        editor.putInt("ct_cache_empty", 0);
        editor.apply();
    }

    public void resetLastClockTime() {
        Editor editor = prefs.edit();
        editor.putLong("last_clock_time", 0);
        editor.putInt("ct_cache_empty", 0);
        editor.apply();
    }

    public void saveTrackInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        Editor editor = prefs.edit();
        editor.putString("tk", info);
        editor.apply();
    }

    public String getTrackInfo(String pkgName) {
        try {
            String response = prefs.getString("tk", "");
            if (TextUtils.isEmpty(response)) {
                // With no stored record, the prefix becomes the package name followed by blank
                // fields, e.g. "app, , , ,". It ends in a comma, like a stored record does.
                response = pkgName + "," + " " + "," + " " + ","
                        + " "
                        + ",";
            }
            Map<String, ?> all = prefs.getAll();
            StringBuffer sbRequest = new StringBuffer();
            StringBuffer sbReturnEmpty = new StringBuffer();
            int requestFlag = 0;
            if (all != null) {
                Set<String> keySet = all.keySet();
                // Keys arrive in the map's iteration order. Each counter is written as its ct
                // suffix and its count, so "ct_requestbanner"=3 gives "banner:3;".
                for (String key : keySet) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    if (key.startsWith("ct_request")) {
                        int count = prefs.getInt(key, 0);
                        sbRequest.append(key
                                .substring("ct_request".length()));
                        sbRequest.append(":");
                        sbRequest.append(count);
                        sbRequest.append(";");
                        continue;
                    }
                    if (key.startsWith("ct_return_empty")) {
                        int count = prefs.getInt(key, 0);
                        sbReturnEmpty.append(key.substring("ct_return_empty".length()));
                        sbReturnEmpty.append(":");
                        sbReturnEmpty.append(count);
                        sbReturnEmpty.append(";");
                        continue;
                    }
                }
            }

            StringBuffer trackInfo = new StringBuffer(response);
            String requestStr = "";
            String emptyStr = "";
            if (!TextUtils.isEmpty(sbRequest.toString())) {
                // Drops the trailing semicolon, so "banner:3;feed:1;" becomes "banner:3;feed:1".
                requestStr = sbRequest.substring(0, sbRequest.length() - 1);
            }
            if (!TextUtils.isEmpty(sbReturnEmpty.toString())) {
                emptyStr = sbReturnEmpty.substring(0, sbReturnEmpty.length() - 1);
            }
            // Flag 1 marks that no fetch time is recorded, either before the first response or
            // after a reset.
            if (getLastClockTime() == 0) {
                requestFlag = 1;
            }
            // Example: stored "app,200,0,350," with a recorded fetch time, request counts banner:3
            // and no empty returns gives "app,200,0,350,0,banner:3,".
            trackInfo.append(requestFlag).append(",").append(requestStr).append(",")
                    .append(emptyStr);
            return trackInfo.toString();
        } catch (Exception e) {
            Log2.debug(MediationConfigManager.TAG, "getTracknifo", e);
        }
        return "";
    }

    public void saveCountRequest(String ct) {
        if (TextUtils.isEmpty(ct)) {
            return;
        }
        // Each call adds one to this ct's request counter; a missing key starts from 0, so the
        // first call stores 1.
        String key = "ct_request" + String.valueOf(ct);
        int count = prefs.getInt(key, 0);
        count++;
        Editor editor = prefs.edit();
        editor.putInt(key, count);
        editor.apply();
    }

    public void saveReturnEmpty(String ct) {
        if (TextUtils.isEmpty(ct)) {
            return;
        }
        String key = "ct_return_empty" + String.valueOf(ct);
        int count = prefs.getInt(key, 0);
        count++;
        Editor editor = prefs.edit();
        editor.putInt(key, count);
        editor.apply();
    }

    public void reset(String ct) {
        if (TextUtils.isEmpty(ct)) {
            return;
        }
        Editor editor = prefs.edit();
        // Called after an HTTP 200, this zeroes both counters for the ct so the next tracking
        // string reports only activity since that success.
        editor.putInt("ct_return_empty" + String.valueOf(ct), 0);
        editor.putInt("ct_request" + String.valueOf(ct), 0);
        editor.apply();

    }
}
