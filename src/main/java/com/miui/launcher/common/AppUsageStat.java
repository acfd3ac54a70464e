package com.miui.launcher.common;

/**
 * When a package was last used, in milliseconds since the epoch.
 */
public class AppUsageStat {
    public final String packageName;
    public final long lastTimeUsed;

    public AppUsageStat(String packageName, long lastTimeUsed) {
        this.packageName = packageName;
        this.lastTimeUsed = lastTimeUsed;
    }
}
