/*
 * Shared constants: database file names to be ignored, a fixed launcher component name, and the
 * sentinel for an invalid id.
 */
package com.miui.home.launcher.util;

import android.content.ComponentName;

import java.util.HashSet;

public final class LauncherConstants {
    public static final HashSet<String> IGNORED_DB_NAMES = new HashSet();
    public static final ComponentName LTV_LAUNCHER = new ComponentName("com.ltv.android.oklauncher", "com.miui.home.launcher.Launcher");
    /**
     * -101 is the invalid-id sentinel; as a boxed Integer it must be compared with equals rather
     * than ==.
     */
    public static final Integer INVALID_ID = Integer.valueOf(-101);

    static {
        IGNORED_DB_NAMES.add("apps_data.db");
        IGNORED_DB_NAMES.add("assistant.db");
        IGNORED_DB_NAMES.add("assistant_pocolauncher.db");
    }
}
