package com.mi.android.globallauncher.commonlib;

import android.os.SystemProperties;

/**
 * Reads the platform's system properties; a property that is not set reads as the default ("" when none is
 * given).
 */
public final class SystemPropertiesCompat {
    private SystemPropertiesCompat() {
    }

    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }
}
