package com.miui.home.launcher.util;

import android.os.SystemClock;

/**
 * Notes when the user last took an action that leaves the home screen (locking the screen,
 * opening the wallpaper picker), as uptime milliseconds.
 */
public final class TimerUtils {
    private static volatile long sLastActionTime;

    private TimerUtils() {
    }

    public static void onActionPerformed() {
        sLastActionTime = SystemClock.uptimeMillis();
    }
}
