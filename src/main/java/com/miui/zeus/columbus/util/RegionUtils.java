package com.miui.zeus.columbus.util;

import android.content.Context;

import com.xiaomi.utils.Commons;

/**
 * Whether ads may be requested in the device's region: outside the EU always, inside only when the
 * user allowed personalized ads (the mediation SDK's Commons makes the same check).
 */
public class RegionUtils {
    public static boolean isPersonalizedAdAllowed(Context context) {
        return Commons.isAdEnableInEURegion(context);
    }
}
