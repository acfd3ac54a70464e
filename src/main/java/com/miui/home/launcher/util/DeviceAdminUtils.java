/*
 * Locks the screen through DevicePolicyManager when the LockReceiver admin is active. Otherwise it
 * shows a dialog at the bottom of the screen asking the user to grant device admin; one button
 * opens the system's add-admin screen and the other only closes it. A single static reference
 * tracks that dialog, so a repeated call dismisses the earlier dialog before building a new one.
 */
package com.miui.home.launcher.util;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.dialog.CustomDialog;
import com.miui.home.launcher.gadget.LockReceiver;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class DeviceAdminUtils {
    /**
     * Set by lockScreen and cleared by either button handler.
     */
    private static Dialog sPermissionDialog;

    public static void lockScreen(Context context) {
        TimerUtils.onActionPerformed();
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, LockReceiver.class);
        if (devicePolicyManager != null && devicePolicyManager.isAdminActive(componentName)) {
            devicePolicyManager.lockNow();
            return;
        }
        // Dismisses a dialog left over from an earlier call so that two permission prompts don't
        // stack.
        if (sPermissionDialog != null && sPermissionDialog.isShowing()) {
            sPermissionDialog.dismiss();
        }

        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(context)
                .setGravity(Gravity.BOTTOM)
                .setTitle(R.string.timer_lock_request_permission_title)
                .setMessage(R.string.timer_lock_request_permission_content)
                .setPositiveButton(R.string.setting_right_now, v -> requestDeviceAdmin(componentName, context, v))
                .setNegativeButton(R.string.setting_no_thanks, v -> cancelAdminRequest(v));

        sPermissionDialog = CustomDialog.create(builder.params);
        sPermissionDialog.show();
    }

    private static void requestDeviceAdmin(ComponentName componentName, Context context, View v) {
        // Opens the system screen where the user activates the LockReceiver admin; once that is
        // done, lockScreen takes the lockNow path.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
        context.startActivity(intent);
        sPermissionDialog = null;
    }

    @SensorsDataInstrumented
    private static void cancelAdminRequest(View v) {
        // Reports the click to the SensorsData auto-track helper before clearing the reference.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        sPermissionDialog = null;
    }
}
