/*
 * Holds a mutable static appId set in a static initializer, separate from the appId kept in
 * SdkGlobals.
 */
package com.mi.game.config;

public final class LauncherConfig {
    public static String appId;

    static {
        appId = "your_app_id";
    }
}
