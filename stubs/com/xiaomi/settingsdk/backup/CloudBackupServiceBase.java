// Stand-in for the host settings-backup SDK's service base, which no registry serves here: there is no host cloud
// backup to bind to this service, so it accepts no binding.
package com.xiaomi.settingsdk.backup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class CloudBackupServiceBase extends Service {
    public abstract ICloudBackup getBackupImpl();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
