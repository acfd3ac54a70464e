/*
 * Checks and requests runtime permissions for calling, contacts, location and storage. It also
 * checks notification-listener access and opens its settings screen. Each request passes its own
 * request code: 2 for calling, 6 for contacts, 3 for storage. The activity's result callback must
 * tell the answers apart by that code. A result of 0 from the check calls means granted.
 */
package com.miui.home.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtils {
    private static final String[] CALL_PHONE_PERMISSIONS = new String[]{"android.permission.CALL_PHONE"};
    private static final String[] STORAGE_PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Below API 23 nothing is requested. Above it, only permissions not yet granted are asked for,
     * and nothing is asked when all are held.
     */
    public static void requestCallPermission(Activity activity) {
        String[] permissions = CALL_PHONE_PERMISSIONS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsToRequest = new ArrayList();
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != 0) {
                    permissionsToRequest.add(permission);
                }
            }
            if (!permissionsToRequest.isEmpty()) {
                String[] permissionsToRequestField = new String[permissionsToRequest.size()];
                permissionsToRequest.toArray(permissionsToRequestField);
                ActivityCompat.requestPermissions(activity, permissionsToRequestField, 2);
            }
        }
    }

    /**
     * Asks for the contacts permission the drawer search needs, under request code 6 (the
     * launcher's answer handler also reports the location state then). Nothing is asked below API
     * 23. A granted permission is asked too: its answer, given at once, is what switches the
     * contact search on for the search just opened.
     */
    public static void requestContactsPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_CONTACTS"}, 6);
        }
    }

    public static boolean hasCallPhonePermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, CALL_PHONE_PERMISSIONS[0]) == 0;
    }

    public static boolean hasLocationPermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == 0;
    }

    public static boolean hasContactsPermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, "android.permission.READ_CONTACTS") == 0;
    }

    public static boolean isNotificationAccessGranted(Context context) {
        // True when Utilities.hasImplicitNotificationAccess returns true, or when this app's
        // package is among the enabled notification listeners.
        return Utilities.hasImplicitNotificationAccess() || NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void openNotificationListenerSettings(Activity activity) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestStoragePermission(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException. Only read access
        // is requested.
        ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 3);
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == 0;
    }

    public static boolean isRequestPermissionEnabled() {
        // Defaults to true when the preference was never written.
        return DefaultPrefManager.sInstance.getBoolean("request_permission", true);
    }
}
