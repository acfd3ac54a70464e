package com.miui.home.launcher;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

/**
 * Tells whether the app behind a shortcut may not be uninstalled: a device admin blocks its
 * uninstall, or the user is not allowed to uninstall apps at all.
 */
final class BlockedShortcutChecker {
    private final DevicePolicyManager devicePolicyManager;
    private final UserManager userManager;

    BlockedShortcutChecker(Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    boolean isBlocked(Intent intent) {
        if (intent == null) {
            return false;
        }
        if (userManager != null && userManager.hasUserRestriction(UserManager.DISALLOW_UNINSTALL_APPS)) {
            return true;
        }
        String packageName = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        // With a null admin the check covers every active device admin.
        return packageName != null && devicePolicyManager != null && devicePolicyManager.isUninstallBlocked(null, packageName);
    }
}
