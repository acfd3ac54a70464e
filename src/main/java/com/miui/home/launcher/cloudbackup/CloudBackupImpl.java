package com.miui.home.launcher.cloudbackup;

import com.xiaomi.settingsdk.backup.ICloudBackup;

/**
 * The launcher's part in the host's settings cloud backup, handed out by
 * MiuiHomeCloudBackupService. The launcher's files travel through BackupRestoreHomeService; the
 * settings SDK contract as it stands here asks nothing more of it.
 */
final class CloudBackupImpl implements ICloudBackup {
}
