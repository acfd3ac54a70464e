// Stand-in for the ad SDK's package-version helper, which no registry serves here.
package com.miui.zeus.utils.android;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ContextHelper {
    /** Returns -1 when the package is not installed. */
    public static int getPackageVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
