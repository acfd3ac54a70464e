/*
 * Runtime assertions that throw IllegalStateException when a value is null or when a call runs off
 * the main thread.
 */
package com.miui.home.launcher.util;

import android.os.Looper;

public final class MainThreadChecks {
    public static void checkNotNull(Object fs) {
        if (fs == null) {
            throw new IllegalStateException();
        }
    }

    public static void checkOnMainThread() {
        if (!isMainLooper(Looper.getMainLooper())) {
            throw new IllegalStateException();
        }
    }

    private static boolean isMainLooper(Looper looper) {
        // A thread without a looper gets null here, which never equals the main looper, so it
        // fails the check too.
        return Looper.myLooper() == looper;
    }
}
