/*
 * Asks at runtime only for permissions not yet granted, with a fixed set of location and storage
 * permissions requested on API 23 and above.
 */
package com.mi.android.globallauncher.commonlib.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtils {

    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static void requestPermissions(Activity activity, String[] permissions) {
        List<String> realPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // Granted permissions are dropped so the system dialog lists only the missing ones.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                realPermissions.add(permission);
            }
        }

        // Nothing is requested when every permission is already granted; the request code is
        // always 0, which is what the activity's result callback receives.
        if (realPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, realPermissions.toArray(new String[realPermissions.size()]), 0);
        }
    }

    public static void requestRequiredPermissions(Activity activity) {
        // Below API 23 permissions are granted at install time, so this does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestPermissions(activity, REQUIRED_PERMISSIONS);
        }
    }

    /**
     * True only for PERMISSION_GRANTED; there is no API level check here.
     */
    public static boolean hasPermission(Context context, String permission) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
