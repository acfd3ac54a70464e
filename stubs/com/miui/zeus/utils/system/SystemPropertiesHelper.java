// Stand-in for the ad SDK's system-property reader, which no registry serves here: reads the platform's system
// properties.
package com.miui.zeus.utils.system;

import android.os.SystemProperties;

public final class SystemPropertiesHelper {
    public static String get(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }
}
