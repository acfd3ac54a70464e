// Stand-in for the ad SDK's logger, which no registry serves here: routes to android.util.Log under the tag prefix
// given to init; debug-level lines are written only after enable() or enableDebug().
package com.miui.zeus.logger;

import android.content.Context;
import android.util.Log;

/**
 * Forwards to android.util.Log with each tag prefixed as prefix-tag, so tag "Net" logs as
 * "Zeus-Net" before init. Debug lines are dropped until enable(), while info, warn and error
 * always go out.
 */
public final class Log2 {
    private static volatile String prefix = "Zeus";
    private static volatile boolean debugEnabled;

    public static void init(Context context, String tagPrefix) {
        prefix = tagPrefix;
    }

    public static void enable() {
        debugEnabled = true;
    }

    public static String formatTag(String tag) {
        return prefix + "-" + tag;
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(formatTag(tag), msg);
        }
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (debugEnabled) {
            Log.d(formatTag(tag), msg, t);
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(formatTag(tag), msg);
    }

    public static void info(String tag, String msg, Throwable t) {
        Log.i(formatTag(tag), msg, t);
    }

    public static void warn(String tag, String msg) {
        Log.w(formatTag(tag), msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        Log.e(formatTag(tag), msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(formatTag(tag), msg, t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }
}
