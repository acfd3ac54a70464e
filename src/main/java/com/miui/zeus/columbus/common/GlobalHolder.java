package com.miui.zeus.columbus.common;

import android.content.Context;
import android.os.Handler;

/**
 * The ad SDK's application context, set by SdkConfig.initialize, a main-thread handler and a
 * background handler thread: the name its callers use for the ad plumbing's process-wide holder.
 */
public class GlobalHolder {
    public static void setApplicationContext(Context context) {
        com.xiaomi.ad.mediationconfig.internal.utils.GlobalHolder.setApplicationContext(context);
    }

    public static Context getApplicationContext() {
        return com.xiaomi.ad.mediationconfig.internal.utils.GlobalHolder.getApplicationContext();
    }

    public static Handler getUIHandler() {
        return com.xiaomi.ad.mediationconfig.internal.utils.GlobalHolder.getUIHandler();
    }

    public static Handler getBackgroundHandler() {
        return com.xiaomi.ad.mediationconfig.internal.utils.GlobalHolder.getBackgroundHandler();
    }
}
