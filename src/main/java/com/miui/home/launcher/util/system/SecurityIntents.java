/*
 * Builds the intent that opens the system security settings. On MIUI it targets a settings
 * activity chosen by lock state and fingerprint enrollment, and sets KEY_USE_DEFAULT_SETTING to
 * false. On any other system it uses the generic security settings action and sets the extra to
 * true.
 */
package com.miui.home.launcher.util.system;

import android.content.Context;
import android.content.Intent;

import com.mi.android.globallauncher.commonlib.util.DeviceInfoUtils;
import com.miui.home.launcher.compat.FingerprintCompat;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.HideAppsUtils;

public final class SecurityIntents {
    public static String KEY_USE_DEFAULT_SETTING = "compat_use_default_setting";

    public static Intent getSecurityIntent(Context context) {
        Intent intent;
        if (DeviceInfoUtils.isMiui()) {
            // The fingerprint screen is chosen when a secure lock exists or no fingerprint is
            // enrolled. The unlock chooser is used only when there is no secure lock but
            // fingerprints are enrolled.
            if (LauncherUtils3.hasSecureLock(context) || !FingerprintCompat.getInstance(context).hasEnrolledFingerprints()) {
                intent = HideAppsUtils.createComponentIntent("com.android.settings", "com.android.settings.NewFingerprintActivity");
            } else {
                intent = HideAppsUtils.createComponentIntent("com.android.settings", "com.android.settings.MiuiSecurityChooseUnlock");
            }
            intent.putExtra(KEY_USE_DEFAULT_SETTING, false);
        } else {
            intent = new Intent("android.settings.SECURITY_SETTINGS");
            intent.putExtra(KEY_USE_DEFAULT_SETTING, true);
        }
        return intent;
    }
}
