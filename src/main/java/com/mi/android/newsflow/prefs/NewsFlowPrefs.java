package com.mi.android.newsflow.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.mi.android.newsflow.config.AppConfig;

/**
 * Preferences of the news feed (keys start with "nf_"): chosen language, open option, paging
 * cursor, last request time and the anonymous uuid.
 */
public final class NewsFlowPrefs {
    private static final String PREFS_NAME = "com.mi.android.global.newsflow";

    public static SharedPreferences getPreferences() {
        return AppConfig.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Language code of the feed (one of nf_news_lan_code); "en" until the user picks one. Never
     * null.
     */
    public static String getLanguage() {
        return getString("nf_language", "en");
    }

    /**
     * Value of the request's "l" parameter: the feed language, as in the assistant's news-flow
     * request.
     */
    public static String getLocation() {
        return getLanguage();
    }

    /**
     * Row of the open-option popup last chosen; 0 until one is chosen.
     */
    public static int getNewsFlowSwitch() {
        return getPreferences().getInt("nf_news_flow_switch", 0);
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void saveString(String key, String value) {
        putString(key, value);
    }

    /**
     * 0 when the key was never written.
     */
    public static long getLong(String key) {
        return getPreferences().getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }
}
