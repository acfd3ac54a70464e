/*
 * Typed get and put wrappers over one private SharedPreferences file, "launcher_sharedpreference".
 * Every accessor opens it through getSharedPreferences, which on Android N and later goes through
 * a device-protected storage context, so the values can be read before the user unlocks the
 * device; older versions use the caller's context as given. Writes use apply: the in-memory value
 * changes at once, so a following get sees it, while the disk write happens later and a failure is
 * not reported back.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;

public class PreferenceUtils {
    /**
     * One file name for every key, so keys from all callers share one namespace.
     */
    private static final String PREF_NAME = "launcher_sharedpreference";
    public static final String APP_VERSION = "app_version";
    /**
     * Same string as PortableUtilsInRom.PREF_KEY_CURRENT_WALLPAPER_INFO, so both refer to the same
     * stored entry.
     */
    public static final String CURRENT_WALLPAPER_INFO = "currentWallpaperInfo";

    private PreferenceUtils() {
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().putLong(key, value).apply();

    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException rather
     * than returning the default.
     */
    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getLong(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getBoolean(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().putString(key, value).apply();
    }

    /**
     * Returns defaultValue only when the key is absent; a stored value is returned as is.
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().putInt(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().putFloat(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getFloat(key, defaultValue);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return getContext(context).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static Context getContext(Context context) {
        // Device-protected storage is a separate directory, so values under this file name in the
        // normal credential-protected storage are not seen from here on N and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createDeviceProtectedStorageContext();
        }
        return context;
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences pref = getSharedPreferences(context);
        // The contains check skips creating an editor when there is nothing to remove.
        if (pref.contains(key)) {
            pref.edit().remove(key).apply();
        }
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.contains(key);
    }
    public static void putStringSet(Context context, String key, Set<String> publicLinks) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().putStringSet(key, publicLinks).apply();
    }
    /**
     * Returns defaultValue when the key is absent.
     */
    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getStringSet(key, defaultValue);
    }
}
