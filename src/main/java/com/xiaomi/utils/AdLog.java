/*
 * Adds a fixed SDK prefix to tags and filters Android log calls by a level that starts at warning,
 * so info messages are dropped and errors are written.
 */
package com.xiaomi.utils;

import android.util.Log;

public class AdLog {
    private static final int LEVEL_ERROR = 0;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_WARNING = 1;
    private static final String PREFIX = "MIADSDK-";
    /**
     * Nothing in this class changes it, so logInfo's check fails and logError's check passes.
     */
    private static int logLevel = LEVEL_WARNING;

    public static void logInfo(String tag, String message) {
        if (logLevel >= LEVEL_INFO) {
            Log.i(buildTag(tag), message);
        }
    }

    public static void logError(String tag, String message) {
        if (logLevel >= LEVEL_ERROR) {
            Log.e(buildTag(tag), message);
        }
    }

    public static String buildTag(final String category) {
        return PREFIX + category;
    }
}
