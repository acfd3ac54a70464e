/*
 * An abstract BackupAgent whose onRestoreFile override passes every argument unchanged to the
 * platform implementation, which subclasses call as their fallback.
 */
package com.miui.home.launcher.backup;

import android.app.backup.BackupAgent;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public abstract class LauncherBackupAgentBase extends BackupAgent {

    @Override
    protected void onRestoreFile(ParcelFileDescriptor data, long size, int type, String domain, String path, long mode, long mtime) throws IOException {
        super.onRestoreFile(data, size, type, domain, path, mode, mtime);
    }
}
