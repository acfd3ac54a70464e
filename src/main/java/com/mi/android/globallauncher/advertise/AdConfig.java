/*
 * Holds ad request limits parsed from a JSON string and decides whether a request for a position
 * id may go out now. create turns the JSON into a protect-day count, a common [switch, per-hour
 * cap, per-day cap] triple, and one triple per other top-level key in otherConfig.
 * getDefaultAdConfig builds a lazily cached instance from a bundled asset. allowRequestAd first
 * refuses requests during the protect window after first install. It then picks the position's
 * triple, or the common one, and compares its caps with the request counts that AdPref reports.
 */
package com.mi.android.globallauncher.advertise;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.mi.android.globallauncher.advertise.util.AdPref;
import com.mi.android.globallauncher.commonlib.util.IoUtils;
import com.mi.android.globallauncher.commonlib.SystemUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class AdConfig {

    public static final String TAG = "AdConfig";
    public static final String NEWER_PROTECT_DAY = "protect_day";
    public static final String COMMON_CONFIG = "common_config";
    private static AdConfig sDefaultAdConfig;
    /**
     * Number of days after first install during which allowRequestAd refuses every request. create
     * replaces it with protect_day, or with 1 when that key is missing or not numeric.
     */
    private int newerProtectDay = 1; // 默认用户安装1天内不请求广告
    /**
     * Set once in the constructor from the package's first install time in epoch milliseconds. It
     * is 0 when the package lookup fails, which puts the protect window far in the past.
     */
    private long mFirstInstallTime;
    // commonConfig 是通用配置 [switch 开关，每小时请求次数上限，每天请求次数上限]，-1 表示不限
    private int[] commonConfig = new int[]{1, 1, 10};
    /**
     * Triples keyed by position id, one for each JSON key other than protect_day and
     * common_config. Positions without an entry fall back to commonConfig.
     */
    private HashMap<String, int[]> otherConfig = new HashMap<>();

    @Override
    public String toString() {
        // Each otherConfig entry is followed by ", ", so a single entry prints as {k=[1, 1, 10],
        // }.
        StringBuffer configStr = new StringBuffer("");
        configStr.append("{");
        for (String key : otherConfig.keySet()) {
            configStr.append(key + "=" + Arrays.toString(otherConfig.get(key)));
            configStr.append(", ");
        }
        configStr.append("}");
        return "AdConfig{" +
                "newerProtectDay=" + newerProtectDay +
                ", commonConfig=" + Arrays.toString(commonConfig) +
                ", otherConfig=" + configStr.toString() +
                '}';
    }

    private AdConfig() {
        // The install time comes from the launcher's own package through PackageManager, using the
        // base context from SystemUtil.
        PackageManager pm = SystemUtil.getNormalBaseContext().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(SystemUtil.getNormalBaseContext().getPackageName(), 0);
            mFirstInstallTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mFirstInstallTime = 0;
        }
    }

    /**
     * Checks run in this order, and the first failing check returns false: protect window, switch,
     * hourly cap, daily cap. This method only reads the counts; recording a request is done
     * separately through AdPref.saveAdRequestOnce.
     */
    public boolean allowRequestAd(String posId) {
        final long currentTime = System.currentTimeMillis();
        // Example: with newerProtectDay 1, an install 23 hours ago gives a difference below
        // 86,400,000 ms, so the request is refused.
        if (currentTime - mFirstInstallTime < TimeUnit.DAYS.toMillis(newerProtectDay)) {
            Log.d(TAG, String.format("[%s]," + "not allow request. in keep day", posId));
            return false;
        }
        int[] posIdConfig = otherConfig.containsKey(posId) ? otherConfig.get(posId) : commonConfig;
        Log.d(TAG, String.format("[%s] config:" + Arrays.toString(posIdConfig), posId));
        if (posIdConfig[0] == 0) {
            Log.d(TAG, String.format("[%s]," + "not allow request. switch close ", posId));
            return false;
        }
        final int currentHour = AdPref.sInstance.getRequestTimeInHour(posId, currentTime);
        // A cap of -1 skips its check. Example: with triple [1, 2, 10] and AdPref reporting 2
        // requests in the current hour, 2 >= 2 refuses the request.
        if (posIdConfig[1] != -1 && currentHour >= posIdConfig[1]) {
            Log.d(TAG, String.format("[%s]," + "not allow request. currenthour=%d ", posId, currentHour));
            return false;
        }
        final int currentDay = AdPref.sInstance.getRequestTimeInDay(posId, currentTime);
        if (posIdConfig[2] != -1 && currentDay >= posIdConfig[2]) {
            Log.d(TAG, String.format("[%s]," + "not allow request. currentday=%d ", posId, currentDay));
            return false;
        }
        return true;
    }

    public static AdConfig getDefaultAdConfig() {
        // Reads default_ad_config.txt from assets only while nothing is cached. On an IOException
        // it caches a plain instance with the field defaults: protect 1 day, [1, 1, 10], and no
        // per-position entries.
        if (sDefaultAdConfig == null) {
            try {
                String configStr = IoUtils.readString(SystemUtil.getNormalBaseContext().getAssets().open("default_ad_config.txt"));
                sDefaultAdConfig = new AdConfig();
                sDefaultAdConfig = create(configStr);
            } catch (IOException e) {
                Log.e(TAG, "getDefaultAdConfig", e);
                sDefaultAdConfig = new AdConfig();
            }
        }
        return sDefaultAdConfig;
    }

    /**
     * 根据给定的字符串，返回广告配置表
     *
     * @param config 配置字符串
     * @return 新的配置表
     */
    public static AdConfig create(String config) {
        // An empty or null string, or any parse failure, returns the cached default rather than a
        // new object. Callers may therefore receive the shared sDefaultAdConfig.
        Log.d(TAG, "create " + config);
        if (TextUtils.isEmpty(config)) {
            return getDefaultAdConfig();
        }
        AdConfig result = new AdConfig();
        try {
            JSONObject jsonObject = new JSONObject(config);
            result.newerProtectDay = jsonObject.optInt(NEWER_PROTECT_DAY, 1);

            String commonConfig = jsonObject.optString(COMMON_CONFIG, "true|1|10");
            result.commonConfig = parseConfig(commonConfig);

            // Every remaining top-level key is treated as a position id whose value is a
            // "switch|hourCap|dayCap" string. For example, {"p":"false|-1|5"} stores [0, -1, 5]
            // under p.
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (TextUtils.equals(key, NEWER_PROTECT_DAY) || TextUtils.equals(key, COMMON_CONFIG)) {
                    continue;
                }
                String value = jsonObject.optString(key, "true|1|10");
                int[] ar = parseConfig(value);
                result.otherConfig.put(key, ar);
            }
            return result;
        } catch (JSONException e) {
            Log.e(TAG, "create error", e);
        } catch (NumberFormatException e) {
            Log.e(TAG, "create error", e);
        } catch (Exception e) {
            Log.e(TAG, "create error", e);
        }
        return getDefaultAdConfig();
    }

    /**
     * Splits on '|' and fills the triple in order, starting from [1, 1, 10]. Fields parsed before
     * an error keep their new values, and the rest keep defaults. For example, "true|abc|3" gives
     * [1, 1, 10], since parsing stops at abc, and "false|4" gives [0, 4, 10]. Any word other than
     * true (case-insensitive) turns the switch off.
     */
    private static int[] parseConfig(String configStr) {
        int[] result = new int[]{1, 1, 10};
        try {
            String[] configString = configStr.split("\\|");
            result[0] = Boolean.parseBoolean(configString[0]) ? 1 : 0;
            result[1] = Integer.parseInt(configString[1]);
            result[2] = Integer.parseInt(configString[2]);
        } catch (Exception ex) {
            Log.e(TAG, "parseConfig", ex);
        }
        return result;
    }
}
