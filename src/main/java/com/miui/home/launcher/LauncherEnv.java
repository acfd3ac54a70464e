package com.miui.home.launcher;

import android.content.Context;
import android.os.Build;

/**
 * Facts about the environment the launcher runs in that decide how it stores things.
 */
public final class LauncherEnv {
    /**
     * The mode of the preferences other apps read (the world-readable launcher preferences).
     * Android N refuses world-readable files, so from there on they are private.
     */
    @SuppressWarnings("deprecation")
    public static final int sharedPreferencesMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
            ? Context.MODE_WORLD_READABLE : Context.MODE_PRIVATE;

    private LauncherEnv() {
    }
}
