package com.miui.zeus.columbus.util;

import android.util.Log;

/**
 * The ad SDK's logger. Tags become "Columbus-" + tag. Debug lines are written only after
 * enableDebugLog; info, warnings and errors always are. The short names (d, i, e) and the long ones
 * (debug, info, error) do the same.
 */
public class LogUtils {
    private static final String TAG_PREFIX = "Columbus-";
    private static volatile boolean sDebugEnabled = false;

    public static void enableDebugLog() {
        sDebugEnabled = true;
    }

    public static void disableDebugLog() {
        sDebugEnabled = false;
    }

    public static String buildTag(String tag) {
        return TAG_PREFIX + tag;
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (sDebugEnabled) {
            Log.d(buildTag(tag), msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(buildTag(tag), msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(buildTag(tag), msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(buildTag(tag), msg, t);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }
}
