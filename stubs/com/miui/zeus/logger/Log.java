// Stand-in for the ad SDK's plain logger, which no registry serves here: routes to android.util.Log.
package com.miui.zeus.logger;

public final class Log {
    public static void error(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }
}
