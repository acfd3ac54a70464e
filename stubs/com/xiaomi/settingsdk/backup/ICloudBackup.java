// Stand-in for the host settings-backup SDK's backup contract, which no registry serves here: the type a backup
// service hands its implementation as.
package com.xiaomi.settingsdk.backup;

public interface ICloudBackup {
}
