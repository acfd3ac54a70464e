/*
 * A backup agent that hands key-value and full backup and restore callbacks to a
 * LauncherBackupAgentImpl delegate, created only if LauncherUtils3.isSupported() returns true when
 * the agent is constructed. The delegate is created once and is given this agent as its base
 * context. Without a delegate, key-value backup and restore do nothing, and full backup and file
 * restore fall back to the platform behavior.
 */
package com.miui.home.launcher.backup;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Keep;

import com.miui.home.launcher.util.LauncherUtils3;

import java.io.IOException;

@Keep
public class LauncherBackupAgentCompat extends LauncherBackupAgentBase {
    /**
     * Public and static, and read through isRestoring(); nothing in this class ever assigns it.
     */
    public static boolean sIsRestoring;
    private LauncherBackupAgentImpl mLauncherBackupAgentInMiui;

    public LauncherBackupAgentCompat() {
        if (LauncherUtils3.isSupported()) {
            // Attaches this agent as the delegate's base context before any backup callback can
            // reach the delegate.
            mLauncherBackupAgentInMiui = new LauncherBackupAgentImpl();
            mLauncherBackupAgentInMiui.attachBaseContext(this);
        }
    }

    public static boolean isRestoring() {
        return sIsRestoring;
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) {
        // With no delegate, key-value backup writes no data and leaves newState untouched.
        if (mLauncherBackupAgentInMiui != null) {
            mLauncherBackupAgentInMiui.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) {
        if (mLauncherBackupAgentInMiui != null) {
            mLauncherBackupAgentInMiui.onRestore(data, appVersionCode, newState);
        }
    }

    @Override
    public void onFullBackup(FullBackupDataOutput data) throws IOException {
        if (mLauncherBackupAgentInMiui != null) {
            mLauncherBackupAgentInMiui.onFullBackup(data);
        } else {
            super.onFullBackup(data);
        }
    }


    @Override
    protected void onRestoreFile(ParcelFileDescriptor data, long size, int type, String domain, String path, long mode, long mtime) throws IOException {
        if (mLauncherBackupAgentInMiui != null) {
            // Each full-restore file goes to the delegate's restoreFile with the same arguments,
            // in the same order.
            mLauncherBackupAgentInMiui.restoreFile(data, size, type, domain, path, mode, mtime);
        } else {
            super.onRestoreFile(data, size, type, domain, path, mode, mtime);
        }
    }
}
