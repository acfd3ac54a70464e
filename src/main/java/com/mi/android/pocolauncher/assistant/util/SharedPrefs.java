package com.mi.android.pocolauncher.assistant.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mi.android.globallauncher.commonlib.SystemUtil;

/**
 * Static access to the app's default SharedPreferences, reached through
 * SystemUtil.getNormalBaseContext(), so callers need no Context. Writes use apply(): a read right
 * after sees the new value, and it reaches disk later.
 */
public final class SharedPrefs {

    private SharedPrefs() {
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(SystemUtil.getNormalBaseContext());
    }

    /**
     * Same preferences as getPreferences().
     */
    public static SharedPreferences getPrefs() {
        return getPreferences();
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * An unset key reads as 0.
     */
    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    /**
     * An unset key reads as false.
     */
    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
