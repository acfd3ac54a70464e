package com.miui.home.launcher.gadget;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device-admin receiver whose admin rights let the screen-off gadget (and the double-tap lock
 * setting) lock the screen with DevicePolicyManager.lockNow.
 */
public class LockReceiver extends DeviceAdminReceiver {
}
