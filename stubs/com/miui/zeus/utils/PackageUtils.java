// Stand-in for the ad SDK's package helper, which no registry serves here: a package counts as preinstalled when it
// is installed as part of the system image.
package com.miui.zeus.utils;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class PackageUtils {
    public static boolean isPreInstalled(String packageName) {
        Application app = ActivityThread.currentApplication();
        if (app == null || packageName == null) {
            return false;
        }
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
