/*
 * A cloud backup service whose base context is wrapped by ContextUtils, and which gives the
 * settings SDK a new CloudBackupImpl on every getBackupImpl call.
 */
package com.miui.home.launcher.cloudbackup;

import android.content.Context;

import com.mi.android.globallauncher.commonlib.util.ContextUtils;
import com.xiaomi.settingsdk.backup.CloudBackupServiceBase;
import com.xiaomi.settingsdk.backup.ICloudBackup;

public class MiuiHomeCloudBackupService extends CloudBackupServiceBase {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.wrap(newBase));
    }

    @Override
    public ICloudBackup getBackupImpl() {
        return new CloudBackupImpl();
    }
}
