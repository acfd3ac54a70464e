package com.miui.zeus.columbus.common;

import android.content.Context;

import com.xiaomi.utils.advertising.AdvertisingIdHelper2;

/**
 * The user's switch that turns ads off, as last read; a reading is kept for an hour. Callers ask
 * expired, then queryIsAdSwitchOFF, before reading getIsAdSwitchOff. The switch is the user's
 * limit-ad-tracking choice that AdvertisingIdHelper2 reads from Google Play services' advertising-id
 * service (the service GaidProvider asks for the id); where that service is absent or has not
 * answered, ads are not switched off.
 */
public class AdSwitchUtils {
    private static final long EXPIRE_MS = 60 * 60 * 1000L;

    private static volatile boolean sIsAdSwitchOff = false;
    private static volatile long sLastQueryTime = 0;

    public static boolean expired() {
        return System.currentTimeMillis() - sLastQueryTime >= EXPIRE_MS;
    }

    /** Runs on the SDK's worker threads; the first query waits up to 500 ms for the service. */
    public static void queryIsAdSwitchOFF(Context context) {
        AdvertisingIdHelper2 helper = AdvertisingIdHelper2.getInstance();
        helper.getAdvertisingId();
        sIsAdSwitchOff = helper.isLimitAdTrackingEnabled();
        sLastQueryTime = System.currentTimeMillis();
    }

    public static boolean getIsAdSwitchOff() {
        return sIsAdSwitchOff;
    }
}
