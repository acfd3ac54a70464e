package com.xiaomi.utils;

import android.content.Context;

import com.xiaomi.utils.advertising.AdvertisingIdHelper2;

/**
 * The user's switch that turns ads off, as last read; a reading is kept for an hour. Callers ask
 * isExpired, then queryRemote, before reading isAdSwitchOff. The switch is the user's
 * limit-ad-tracking choice that AdvertisingIdHelper2 reads from Google Play services' advertising-id
 * service; where that service is absent or has not answered, ads are not switched off.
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

    /** Off the main thread the first query waits up to 500 ms for the service's answer. */
    public static void queryRemote(Context context) {
        AdvertisingIdHelper2 helper = AdvertisingIdHelper2.getInstance();
        helper.getAdvertisingId();
        sAdSwitchOff = helper.isLimitAdTrackingEnabled();
        sLastQueryTime = System.currentTimeMillis();
    }

    public static boolean isAdSwitchOff() {
        return sAdSwitchOff;
    }
}
