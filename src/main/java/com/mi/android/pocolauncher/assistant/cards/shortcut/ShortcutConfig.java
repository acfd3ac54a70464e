/*
 * Stores shortcut-card settings in SharedPrefs under three fixed keys: a config version number,
 * the user's shortcut data string and a config data string. Every accessor is static synchronized,
 * so all calls lock on the class and the read-and-compare in isConfigVersionNewer cannot
 * interleave with setConfigVersion.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut;

import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

public final class ShortcutConfig {
    private static final String CONFIG_VERSION = "ms_shorcut_config_version";
    private static final String USER_SHORTCUT_DATA = "ms_shorcut_user_data";
    private static final String CLOUD_CONFIG_DATA = "ms_shorcut_config_data";

    public static synchronized void setConfigVersion(int version) {
        SharedPrefs.putInt(CONFIG_VERSION, version);
    }

    private static synchronized int getConfigVersion() {
        return SharedPrefs.getInt(CONFIG_VERSION, 0);
    }

    /**
     * True only when compared is strictly greater than the stored version. With nothing stored the
     * version reads as 0, so 1 counts as newer and 0 does not.
     */
    public static synchronized boolean isConfigVersionNewer(int compared) {
        return compared > getConfigVersion();
    }

    public static synchronized void setUserData(String shortcrutData) {
        SharedPrefs.putString(USER_SHORTCUT_DATA, shortcrutData);
    }

    public static synchronized String getUserData() {
        return SharedPrefs.getString(USER_SHORTCUT_DATA, "");
    }

    public static synchronized void setConfigData(String config) {
        SharedPrefs.putString(CLOUD_CONFIG_DATA, config);
    }

    public static synchronized String getConfigData() {
        return SharedPrefs.getString(CLOUD_CONFIG_DATA, "");
    }

}
