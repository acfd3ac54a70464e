package com.miui.zeus.columbus.util.gaid;

import com.xiaomi.utils.advertising.AdvertisingIdHelper2;

/**
 * The Google advertising id for ad requests, as AdvertisingIdHelper2 fetches it from Google Play
 * services; "" when there is none. Call off the main thread: the first call waits up to 500 ms.
 */
public class GaidProvider {
    private static final GaidProvider INSTANCE = new GaidProvider();

    public static GaidProvider getInstance() {
        return INSTANCE;
    }

    public String getGaid() {
        return AdvertisingIdHelper2.getInstance().getAdvertisingId();
    }
}
