package com.mi.android.globallauncher.commonlib.util;

import android.content.Context;
import android.os.Build;

/**
 * Base context for activities and services of a launcher that runs before the user unlocks the
 * device. From N on it is the device-protected storage context, so files, databases and
 * preferences opened through it live in device-protected storage and can be read before unlock.
 * Below N the context is returned unchanged. Screens that host a WebView opt out, because the
 * WebView needs credential-protected storage.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    public static Context createDirectBootAwareContext(Context context) {
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createDeviceProtectedStorageContext();
        }
        return context;
    }

    /**
     * Same as createDirectBootAwareContext.
     */
    public static Context wrap(Context context) {
        return createDirectBootAwareContext(context);
    }

    /**
     * Same as createDirectBootAwareContext.
     */
    public static Context wrapContext(Context context) {
        return createDirectBootAwareContext(context);
    }
}
