// Stand-in for the ad SDK's context helper, which no registry serves here: gives the application context.
package com.miui.zeus.common.app;

import android.content.Context;

public final class ContextHelper {
    public static Context getAppContext(Context context) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        return appContext != null ? appContext : context;
    }
}
