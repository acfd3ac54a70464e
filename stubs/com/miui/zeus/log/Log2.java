// Stand-in for the ad SDK's logger as named in its older package, which no registry serves here: routes to
// android.util.Log; debug-level lines are written only between enableDebug() and disableDebug().
package com.miui.zeus.log;

import android.util.Log;

public final class Log2 {
    private static volatile boolean debugEnabled;

    public static void enableDebug() {
        debugEnabled = true;
    }

    public static void disableDebug() {
        debugEnabled = false;
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
