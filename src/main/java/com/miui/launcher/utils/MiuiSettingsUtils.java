/*
 * Static pass-throughs to MiuiSettings (system, global, cloud-data and force-touch lookups),
 * FeatureParser and miui SystemProperties, each returning the library's result unchanged. No state
 * is held, and callers supply the ContentResolver or Context for each call. Defaults given by the
 * caller are handed straight to the library.
 */
package com.miui.launcher.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.MiuiSettings;

import miui.os.SystemProperties;
import miui.util.FeatureParser;

public class MiuiSettingsUtils {
    /**
     * Key names only. No method in this class refers to them, and callers pass them as key or
     * name.
     */
    public static final String CURRENT_LIVE_WALLPAPER_PACKAGENAME = "current_live_wallpaper_packagename";
    public static final String FORCE_FSG_NAV_BAR = "force_fsg_nav_bar";
    public static final String FORCE_IMMERSIVE_NAV_BAR = "force_immersive_nav_bar";
    public static final String LOCK_WALLPAPER_PROVIDER_AUTHORITY = "lock_wallpaper_provider_authority";
    public static final String MIUI_HOME_ENABLE_AUTO_FILL_EMPTY_CELLS = "miui_home_enable_auto_fill_empty_cells";
    public static final String MIUI_HOME_LOCK_SCREEN_CELLS = "miui_home_lock_screen_cells";
    public static final String MIUI_HOME_SCREEN_CELLS_SIZE = "miui_home_screen_cells_size";
    public static final String MIUI_RECENTS_SHOW_MEM_INFO = "miui_recents_show_mem_info";
    public static final String MIUI_RECENTS_SHOW_RECOMMEND = "miui_recents_show_recommend";

    /**
     * Cloud-data lookups take a module as well as a key, and def is forwarded as the fallback.
     */
    public static boolean getCloudDataBoolean(ContentResolver resolver, String module, String key, boolean def) {
        return MiuiSettings.SettingsCloudData.getCloudDataBoolean(resolver, module, key, def);
    }

    public static long getCloudDataLong(ContentResolver resolver, String module, String key, long def) {
        return MiuiSettings.SettingsCloudData.getCloudDataLong(resolver, module, key, def);
    }

    /**
     * No default is passed here, so the result for an unset key is whatever
     * MiuiSettings.Global.getBoolean gives.
     */
    public static boolean getGlobalBoolean(ContentResolver resolver, String key) {
        return MiuiSettings.Global.getBoolean(resolver, key);
    }

    /**
     * Returns the library's boolean result for the write.
     */
    public static boolean putStringToSystem(ContentResolver resolver, String key, String value) {
        return MiuiSettings.System.putString(resolver, key, value);
    }

    public static boolean putBooleanToSystem(ContentResolver resolver, String key, boolean value) {
        return MiuiSettings.System.putBoolean(resolver, key, value);
    }

    public static boolean isEnabledForceTouch(Context context) {
        return MiuiSettings.ForceTouch.isEnabled(context);
    }

    public static boolean getBooleanFromSystem(ContentResolver resolver, String key, boolean def) {
        return MiuiSettings.System.getBoolean(resolver, key, def);
    }

    public static String getStringFromSystem(ContentResolver resolver, String key) {
        return MiuiSettings.System.getString(resolver, key);
    }

    /**
     * def is forwarded unchanged to FeatureParser, as in the float variant.
     */
    public static boolean getBooleanFromFeatureParse(String key, boolean def) {
        return FeatureParser.getBoolean(key, def);
    }

    public static float getFloatFromFeatureParse(String key, float def) {
        return FeatureParser.getFloat(key, def);
    }

    public static int getIntFromSystemProperties(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    /**
     * The name stands as spelled. defValue goes straight to SystemProperties.get.
     */
    public static String getStringFromSystemProperites(String key, String defValue) {
        return SystemProperties.get(key, defValue);
    }

    /**
     * All three ForUser helpers pass user id -2, and the two-argument getter below passes false as
     * its default.
     */
    public static void putBooleanToCurrentUser(ContentResolver resolver, String name, boolean value) {
        MiuiSettings.System.putBooleanForUser(resolver, name, value, -2);
    }

    public static boolean getBooleanFromCurrentUser(ContentResolver resolver, String name) {
        return MiuiSettings.System.getBooleanForUser(resolver, name, false, -2);
    }

    public static boolean getBooleanFromCurrentUser(ContentResolver resolver, String name, boolean def) {
        return MiuiSettings.System.getBooleanForUser(resolver, name, def, -2);
    }
}
