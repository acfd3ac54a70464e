/*
 * Global switches stored as public static booleans. Animation, folder, backup and drawer start
 * enabled, while test, debug, force-restore and dev modes start off.
 */
package com.miui.home.launcher.config;

public final class FeatureFlags {

    public static boolean enableAnimation = true;

    public static boolean isTestMode = false;

    public static boolean isDebugMode = false;

    public static boolean isForceRestore = false;

    public static boolean isDevMode = false;

    public static boolean enableFolder = true;

    public static boolean enableBackup = true;

    public static boolean enableDrawer = true;
}
