package com.miui.home.launcher.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.miui.home.launcher.util.LauncherUtils3;

import java.io.IOException;

/**
 * The launcher's backup on the host ROM, run through LauncherBackupAgentCompat. Key/value backup
 * carries the launcher's settings (its default preferences); full backup carries all its data,
 * the layout database included, after pending setting writes are flushed.
 */
public class LauncherBackupAgentImpl extends BackupAgentHelper {

    /**
     * The compat agent hands over its own context; the settings helper is added once that exists.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        addHelper("prefs", new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences"));
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) {
        LauncherUtils3.prepareForBackup(this);
        try {
            super.onBackup(oldState, data, newState);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) {
        LauncherBackupAgentCompat.sIsRestoring = true;
        try {
            super.onRestore(data, appVersionCode, newState);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onFullBackup(FullBackupDataOutput data) throws IOException {
        LauncherUtils3.prepareForBackup(this);
        super.onFullBackup(data);
    }

    public void restoreFile(ParcelFileDescriptor data, long size, int type, String domain, String path, long mode, long mtime) throws IOException {
        LauncherBackupAgentCompat.sIsRestoring = true;
        super.onRestoreFile(data, size, type, domain, path, mode, mtime);
    }
}
