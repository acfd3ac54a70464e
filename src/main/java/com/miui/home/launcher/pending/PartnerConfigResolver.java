package com.miui.home.launcher.pending;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.util.Pair;

/**
 * Finds the system package that answers a partner customization action, with its resources.
 */
public final class PartnerConfigResolver {
    private PartnerConfigResolver() {
    }

    /**
     * The first system app with a receiver for action, as (package name, its resources), or null
     * when there is none.
     */
    public static Pair<String, Resources> findPackageForAction(String action, PackageManager packageManager) {
        for (ResolveInfo info : packageManager.queryBroadcastReceivers(new Intent(action), 0)) {
            if (info.activityInfo == null) {
                continue;
            }
            ApplicationInfo appInfo = info.activityInfo.applicationInfo;
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            try {
                return Pair.create(appInfo.packageName, packageManager.getResourcesForApplication(appInfo));
            } catch (PackageManager.NameNotFoundException e) {
                // Gone meanwhile; the next one is tried.
            }
        }
        return null;
    }
}
