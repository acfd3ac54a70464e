package com.miui.home.gamebooster.common;

import android.util.Log;

/**
 * Log output of the game center, under one tag.
 */
public final class Logger {
    private static final String TAG = "GameBooster";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }
}
