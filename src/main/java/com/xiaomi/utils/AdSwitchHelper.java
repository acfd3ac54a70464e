package com.xiaomi.utils;

import android.content.Context;

/**
 * The user's switch that turns ads off, as last read; a reading is kept for an hour. Callers ask
 * isExpired, then queryRemote, before reading isAdSwitchOff. The switch is owned by the vendor's ad
 * system app, whose interface for it is not part of this code base, so a query finds the switch on
 * (ads not turned off) and only renews the reading's time.
 */
public final class AdSwitchHelper {
    private static final long EXPIRE_MS = 60 * 60 * 1000L;

    private static volatile boolean sAdSwitchOff = false;
    private static volatile long sLastQueryTime = 0;

    private AdSwitchHelper() {
    }

    public static boolean isExpired() {
        return System.currentTimeMillis() - sLastQueryTime >= EXPIRE_MS;
    }

    public static void queryRemote(Context context) {
        sAdSwitchOff = false;
        sLastQueryTime = System.currentTimeMillis();
    }

    public static boolean isAdSwitchOff() {
        return sAdSwitchOff;
    }
}
