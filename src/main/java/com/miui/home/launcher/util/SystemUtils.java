package com.miui.home.launcher.util;

import android.os.Build;

/**
 * What the system the launcher runs on offers.
 */
public final class SystemUtils {
    private SystemUtils() {
    }

    /**
     * Full-screen gesture navigation (the force_fsg_nav_bar setting) exists on the host ROM from
     * Android P on.
     */
    public static boolean isFullScreenSupported() {
        return LauncherUtils3.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
