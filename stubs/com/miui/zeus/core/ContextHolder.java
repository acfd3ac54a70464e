// Stand-in for the ad SDK's context holder, which no registry serves here: keeps the application context.
package com.miui.zeus.core;

import android.content.Context;

public final class ContextHolder {
    private static volatile Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
