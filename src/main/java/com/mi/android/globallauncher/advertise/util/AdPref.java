/*
 * Persists ad settings in a private SharedPreferences file through an enum singleton. Its
 * constructor reads SystemUtil.getNormalBaseContext, so that context must be set before sInstance
 * is first used. saveAdConfig stores a JSON ad config and pushes it to AdvertiseManager. For each
 * ad key, one JSON record holds the request counts for a single day, split into hourly buckets
 * plus a running day total. saveAdRequestOnce writes that record, and the two getters read it,
 * treating a record from another day as zero.
 */
package com.mi.android.globallauncher.advertise.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.mi.android.globallauncher.advertise.AdvertiseManager;
import com.mi.android.globallauncher.commonlib.SystemUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public enum AdPref {
    sInstance;

    private SharedPreferences mPref;

    AdPref() {
        mPref = SystemUtil.getNormalBaseContext().getApplicationContext().getSharedPreferences("ok_ad_sp", Context.MODE_PRIVATE);
    }

    public final void saveAdConfig(String jsonConfig) {
        // An unchanged config returns early, so nothing is rewritten and AdvertiseManager is not
        // notified again.
        if (TextUtils.equals(jsonConfig, getAdConfig())) {
            Log.d("AdConfig", "saveAdConfig nothing changed.");
            return;
        }
        try {
            // only valid JSON is stored
            new JSONObject(jsonConfig);
            mPref.edit()
                    .putString("ad_config", jsonConfig)
                    .apply();
            // Runs only after the JSON has parsed, so a malformed config leaves both the stored
            // value and the manager untouched.
            AdvertiseManager.INSTANCE.updateAdConfig(jsonConfig);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final String getAdConfig() {
        return mPref.getString("ad_config", null);
    }

    public final String getAdRequstInfo(String AdKey) {
        String key = String.format("ad_request_num_%s", AdKey);
        // The default empty object lets callers parse a key that has never been counted.
        return mPref.getString(key, "{}");
    }

    //根据广告的KEY获取广告当前小时以及当前的请求次数
    public final int getRequestTimeInHour(String AdKey, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // The day stamp is the calendar year and day-of-year joined by an underscore, in the
        // default time zone; a stored stamp that differs means the counts are stale.
        String today = calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.DAY_OF_YEAR);
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String requestInfo = getAdRequstInfo(AdKey);
        try {
            JSONObject jsonObject = new JSONObject(requestInfo);
            String day = jsonObject.optString("day", "");
            if (!TextUtils.equals(today, day)) {
                return 0;
            }
            // Hour keys are the plain hour of day, from "0" to "23".
            int hourRequest = jsonObject.optInt(hour, 0);
            return hourRequest;
        } catch (Exception e) {
            Log.e("AdPref", "getRequestTimeInCurrentHour error", e);
        }
        return 0;
    }

    //根据广告的KEY获取广告当前天数以及当前的请求次数
    public final int getRequestTimeInDay(String AdKey, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String today = calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.DAY_OF_YEAR);
        String requestInfo = getAdRequstInfo(AdKey);
        try {
            JSONObject jsonObject = new JSONObject(requestInfo);
            String day = jsonObject.optString("day", "");
            if (!TextUtils.equals(today, day)) {
                return 0;
            }
            // Any parse failure falls through to the log and returns 0, the same result as a stale
            // day.
            int hourRequest = jsonObject.optInt("dayTime", 0);
            return hourRequest;
        } catch (Exception e) {
            Log.e("AdPref", "getRequestTimeInCurrentHour error", e);
        }
        return 0;
    }

    //缓存请求次数
    public final void saveAdRequestOnce(String AdKey, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String today = calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.DAY_OF_YEAR);
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String requestInfo = getAdRequstInfo(AdKey);
        try {
            JSONObject jsonObject = new JSONObject(requestInfo);
            String day = jsonObject.optString("day", "");
            // A new day discards every hourly bucket and the day total before counting. For
            // example, three calls at hour 14 and one at hour 15 on the same day leave {day,
            // "14":3, "15":1, "dayTime":4}.
            if (!TextUtils.equals(today, day)) {
                jsonObject = new JSONObject();
                jsonObject.put("day", today);
            }
            int hourRequest = jsonObject.optInt(hour, 0);
            int dayRequest = jsonObject.optInt("dayTime", 0);
            jsonObject.put(hour, hourRequest + 1);
            jsonObject.put("dayTime", dayRequest + 1);
            String key = String.format("ad_request_num_%s", AdKey);
            mPref.edit()
                    .putString(key, jsonObject.toString())
                    .apply();
        } catch (Exception e) {
            Log.e("AdPref", "saveAdRequestOnce error", e);
        }
    }
}
