package com.miui.zeus.columbus.ad;

import android.content.Context;

import com.miui.zeus.columbus.common.SdkConfig;
import com.miui.zeus.columbus.util.LogUtils;

/** Entry point of the ad SDK: initialize once with the app's credentials before loading ads. */
public class AdGlobalSdk {
    public static void initialize(Context context, String appId, String appKey) {
        SdkConfig.initialize(context, appId, appKey, true);
    }

    public static void setDebugOn(boolean debugOn) {
        SdkConfig.DEBUG = debugOn;
        if (debugOn) {
            LogUtils.enableDebugLog();
        } else {
            LogUtils.disableDebugLog();
        }
    }

    public static void setStaging(boolean staging) {
        SdkConfig.USE_STAGING = staging;
    }
}
