/*
 * Every getter and setter resolves the preferences through getPrefs on each call. A getter returns
 * the caller's default when the context is null, and a setter then does nothing.
 */
package com.xiaomi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.miglobaladsdk.MiAdManager;

/**
 * Named preferences of the SDK's application context. The file is opened on each use, so a helper
 * may be made before MiAdManager.applicationInit; until then reads give the default and writes are
 * dropped.
 */
public class SharedPrefsHelper {
    public static final String DEFAULT_PREFS_NAME = "miglobaladsdk_prefs";

    private final String mName;

    public SharedPrefsHelper(String name) {
        mName = name;
    }

    private SharedPreferences getPrefs() {
        Context context = MiAdManager.getContext();
        // A null context is the one signal the getters and setters check; MODE_PRIVATE keeps the
        // file readable only by this app.
        return context != null ? context.getSharedPreferences(mName, Context.MODE_PRIVATE) : null;
    }

    public String getString(String key, String defValue) {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getString(key, defValue) : defValue;
    }

    public void putString(String key, String value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // apply updates the in-memory copy at once and writes to disk in the background, so an
            // immediate getString sees the new value.
            prefs.edit().putString(key, value).apply();
        }
    }

    public long getLong(String key, long defValue) {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getLong(key, defValue) : defValue;
    }

    public void putLong(String key, long value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getBoolean(key, defValue) : defValue;
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
