/*
 * Static helpers: the advertising id is stored in the shared default preferences store, and reads
 * return "" if it was never set. The user agent is read from the JVM http.agent property and
 * logged.
 */
package com.xiaomi.miglobaladsdk.config;

import com.miui.zeus.logger.Log2;
import com.xiaomi.utils.SharedPrefsHelper;

public class DeviceInfo {

    private static SharedPrefsHelper prefs = new SharedPrefsHelper(SharedPrefsHelper.DEFAULT_PREFS_NAME);

    public static String getAdvertisingId() {
        return prefs.getString("advertising_id", "");
    }

    public static void setAdvertisingId(String s) {
        prefs.putString("advertising_id", s);
    }

    public static String getUserAgent() {
        String s = System.getProperty("http.agent");
        Log2.info("ConfigRequestCommon", "UserAgent: " + s);
        return s;
    }
}
