/*
 * Asks the user for the runtime permissions named in its launch intent and reports the outcome as
 * a package-local broadcast carrying the request code, which CalendarMonitor's receiver uses to
 * find the waiting callback. Permissions already held are filtered out before the system dialog is
 * shown, and when nothing needs asking, success is reported at once. Each call to broadcastResult
 * also finishes the activity.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.mi.android.globallauncher.commonlib.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionDialogActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private int requestCode;
    private String[] needPermissions;

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = ContextUtils.wrap(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get permissions from the intent
        requestCode = getIntent().getIntExtra("key_permission_request_code", -1);
        needPermissions = getIntent().getStringArrayExtra("key_need_permissions");

        // An intent with no permissions or no request code still gets a result, reporting all
        // granted with the code as read, which is -1 when the extra is missing.
        if(needPermissions != null && needPermissions.length > 0 && requestCode != -1) {
            //1、check unauthorized permissions
            String[] null_permissions = needPermissions;
            List<String> not_granted = new ArrayList<>();
            for (String p : null_permissions) {
                if(ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    not_granted.add(p);
                }
            }
            //2、request permissions
            if (not_granted.size() > 0) {
                // Only the missing permissions are requested, so the result arrays in
                // onRequestPermissionsResult cover just those.
                ActivityCompat.requestPermissions(this, not_granted.toArray(new String[not_granted.size()]), requestCode);
            }else {
                //3、everything is granted already
                broadcastResult(true, new String[]{});
            }
        }else {
            //nothing to request, report all granted
            broadcastResult(true, new String[]{});
        }
    }

    private void broadcastResult(boolean isAllGranted, String[] denied_permissions) {
        Intent i = new Intent("com.mi.android.globallauncher.REQUEST_PERMISSION");
        // Limiting the broadcast to this package keeps other apps from receiving the result.
        i.setPackage(getPackageName());
        //send out all permission results
        i.putExtra("key_permission_allgranted", isAllGranted);
        i.putExtra("key_permission_denied", denied_permissions);
        // This is the key CalendarMonitor matches against permissionCallbacks.
        i.putExtra("key_permission_request_code", requestCode);
        sendBroadcast(i);
        //finished
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //avoid mixed requests
        if(this.requestCode != requestCode) {
            // A result for a different code finishes without broadcasting, so the callback
            // registered for this activity's code stays in the map.
            finish();
            return;
        }
        //gather permission results
        List<String> not_granted = new ArrayList<String>();
        boolean isAllGranted = grantResults.length > 0;
        // grantResults runs in step with permissions. Empty arrays mean the request was interrupted, so not all granted.
        for (int i=0; i<permissions.length; i++) {
            // Example: two permissions with results granted and denied give isAllGranted false and
            // a denied list holding only the second name.
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                not_granted.add(permissions[i]);
            }
        }
        broadcastResult(isAllGranted, not_granted.toArray(new String[not_granted.size()]));
    }
}
