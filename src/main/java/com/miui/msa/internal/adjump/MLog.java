package com.miui.msa.internal.adjump;

import android.util.Log;

/** The jump module's logger: every line goes to the platform log under an "AdJump-" tag. */
public class MLog {
    private static final String PREFIX = "AdJump-";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg, t);
    }
}
