/*
 * Holds shared SDK internals: a global debug flag, the version, a logging setup step and a fixed
 * list of package names.
 */
package com.xiaomi.miglobaladsdk;

import android.content.Context;

import com.miui.zeus.logger.Log2;
import com.xiaomi.utils.VersionInfo;

import java.util.Arrays;
import java.util.List;

/**
 * The Sdk internals.
 */
public final class SdkInternals {

    public static boolean debugEnabled;

    static final VersionInfo sdkVersion = new VersionInfo(1, 2, 3, 0);

    public static void initLogging(final Context context) {
        Log2.init(context, "MEDIATION");
    }

    /**
     * Arrays.asList gives a fixed-size list, so add or remove calls on it throw
     * UnsupportedOperationException.
     */
    public static final List<String> blacklistedPackages = Arrays.asList(
            "com.google.android.gms.ads",
            "com.facebook.ads",
            "com.miui.zeus.columbus.ad",
            "com.xiaomi.miglobaladsdk",
            "com.xiaomi.ad.mediationconfig",
            "com.xiaomi.analytics"
    );
}
