package com.miui.zeus.columbus.common;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The ad SDK's application context, set by SdkConfig.initialize, a main-thread handler and one
 * background handler thread, started on first use.
 */
public class GlobalHolder {
    private static volatile Context sApplicationContext;
    private static volatile Handler sUIHandler;
    private static volatile Handler sBackgroundHandler;

    public static void setApplicationContext(Context context) {
        sApplicationContext = context;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static Handler getUIHandler() {
        if (sUIHandler == null) {
            synchronized (GlobalHolder.class) {
                if (sUIHandler == null) {
                    sUIHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sUIHandler;
    }

    public static Handler getBackgroundHandler() {
        if (sBackgroundHandler == null) {
            synchronized (GlobalHolder.class) {
                if (sBackgroundHandler == null) {
                    HandlerThread thread = new HandlerThread("ColumbusBackground");
                    thread.start();
                    sBackgroundHandler = new Handler(thread.getLooper());
                }
            }
        }
        return sBackgroundHandler;
    }
}
