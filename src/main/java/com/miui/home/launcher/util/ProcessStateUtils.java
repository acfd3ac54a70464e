package com.miui.home.launcher.util;

/**
 * What the launcher process goes through as its activity is torn down: a plain destroy, or a
 * destroy for a configuration change that recreates it at once.
 */
public final class ProcessStateUtils {
    private ProcessStateUtils() {
    }

    /**
     * The launcher activity is destroyed: no restart is running any more, and the memory its
     * screens held is given back.
     */
    public static void onLauncherDestroy() {
        Utilities.sIsRestarting = false;
        LauncherUtils3.releaseMemory();
    }

    /**
     * The activity goes down only to come back with the new configuration.
     */
    public static void onConfigurationChanging() {
        Utilities.sIsRestarting = true;
    }
}
