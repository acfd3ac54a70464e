/*
 * Loads, for a caller-given list of package names, the last time each package was used, as a map
 * from package name to AppUsageStat. The public entry point picks a path by SDK level: from
 * Lollipop on, it calls the usage stats service's queryUsageStats through reflection; below that,
 * it reads PkgUsageStats records from the activity manager through reflection and takes the
 * largest component resume time. Both paths return an empty map when the needed class can't be
 * loaded or the query yields nothing, and only packages present in the given list ever get an
 * entry.
 */
package com.miui.launcher.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.miui.launcher.common.AppUsageStat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Records usage for packages(All Platform)
 */
public class PkgUsageStatsUtils {
    private PkgUsageStatsUtils() {
    }


    /**
     * Uses a start time of 0, so on API 21 and later the query window runs from the epoch to now;
     * below API 21 the start time is not used at all.
     */
    public static Map<String, AppUsageStat> loadAllPackageUsageStats(Context context, ArrayList<String> packageNames) {
        return loadAllPackageUsageStats(context, 0, packageNames);
    }

    public static Map<String, AppUsageStat> loadAllPackageUsageStats(Context context, long startTimeMills, ArrayList<String> packageNames) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return loadAllPackageUsageStatsGte_21(context, startTimeMills, packageNames);
        } else {
            return loadAllPackageUsageStatsLte_19(context, packageNames);
        }
    }

    /**
     * Each field and method of UsageStats is reached by name through ReflectUtils, so nothing here
     * links against the class at compile time.
     */
    private static Map<String, AppUsageStat> loadAllPackageUsageStatsGte_21(Context context, long startTimeMills, ArrayList<String> packageNames) {
        //for API21
        //package android.app.usage.UsageStats
        //List<UsageStats> queryUsageStats(int intervalType, long beginTime, long endTime)
        //public String getPackageName()
        //public long getLastTimeUsed()
        Map<String, AppUsageStat> stats = CollectionUtils.newHashMap();

        // If the class can't be loaded, the caller gets an empty map rather than an error.
        Class<?> clsUsageStats = ReflectUtils.getClass("android.app.usage.UsageStats");
        if (clsUsageStats == null) {
            return stats;
        }

        // "usagestats" is the string value of Context.USAGE_STATS_SERVICE.
        Object usageStatsManager = context.getSystemService("usagestats");

        // The first type is the return type and the rest are the parameter types, matching
        // queryUsageStats(int, long, long) in the comment above.
        String sigQueryUsageStats = ReflectUtils.getMethodSignature(List.class, int.class, long.class, long.class);
        // interval type 2: UsageStatsManager.INTERVAL_MONTHLY
        List usageStatsList = (List) ReflectUtils.invokeObject(usageStatsManager.getClass(), usageStatsManager, "queryUsageStats", sigQueryUsageStats,
                2, startTimeMills, System.currentTimeMillis());
        // A null or empty result from the query ends here with an empty map.
        if (CollectionUtils.isEmpty(usageStatsList)) {
            return stats;
        }

        // If the list holds more than one entry for a package, each put replaces the earlier one,
        // so the entry kept is the last one in list order.
        for (Object usageStats : usageStatsList) {
            String sigGetPackageName = ReflectUtils.getMethodSignature(String.class);
            String packageName = (String) ReflectUtils.invokeObject(clsUsageStats, usageStats, "getPackageName", sigGetPackageName);
            // The membership test is a linear scan of the ArrayList for each usage entry.
            if (packageNames.contains(packageName)) {
                String sigGetLastTimeUsed = ReflectUtils.getMethodSignature(long.class);
                // The primitive long from getLastTimeUsed comes back boxed through reflection,
                // hence the Long cast.
                Long lastTime = (Long) ReflectUtils.invokeObject(clsUsageStats, usageStats, "getLastTimeUsed", sigGetLastTimeUsed);
                stats.put(packageName, new AppUsageStat(packageName, lastTime));
            }
        }
        return stats;
    }

    /**
     * Used below Lollipop; it has no time window, so it reports whatever the activity manager has
     * recorded.
     */
    private static Map<String, AppUsageStat> loadAllPackageUsageStatsLte_19(Context context, ArrayList<String> packageNames) {
        //for API19
        //package com.android.internal.os.PkgUsageStats;
        //PkgUsageStats[] getAllPackageUsageStats()
        //field packageName
        //field componentResumeTimes

        Map<String, AppUsageStat> stats = CollectionUtils.newHashMap();

        Class<?> clsPkgUsageStats = ReflectUtils.getClass("com.android.internal.os.PkgUsageStats");
        if (clsPkgUsageStats == null) {
            return stats;
        }

        // "activity" is the string value of Context.ACTIVITY_SERVICE.
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        Object[] objs = ReflectUtils.callObjectMethod(am, Object[].class, "getAllPackageUsageStats", null);
        if (objs == null || objs.length == 0) {
            return stats;
        }
        for (Object obj : objs) {
            String packageName = (String) ReflectUtils.getObjectField(obj, "packageName");
            if (packageNames.contains(packageName)) {
                // Starts at 0, so a listed package with no recorded resume times is still added,
                // with a time of 0.
                long lastResumeTime = 0;
                Map<String, Long> resumeTimes = (Map<String, Long>) ReflectUtils.getObjectField(obj, "componentResumeTimes");
                if (!CollectionUtils.isEmpty(resumeTimes)) {
                    // Keeps the largest value; for resume times {A: 100, B: 250, C: 180} the
                    // result is 250.
                    for (long resumeTime : resumeTimes.values()) {
                        if (lastResumeTime < resumeTime) {
                            lastResumeTime = resumeTime;
                        }
                    }
                }
                stats.put(packageName, new AppUsageStat(packageName, lastResumeTime));
            }
        }

        return stats;
    }

}
