/*
 * A bound service that lends launcher files to a cloud backup client through the
 * IBackupRestoreHome binder and takes them back on restore. For backup, it holds the launcher
 * provider's lock, makes the launcher database, an optional apps_data.db and every
 * shared-preference file readable by their group, and returns one Bundle per file with its bare
 * name and a read-only descriptor. Restore depends on the version code of the installed
 * com.miui.cloudbackup package. From 1010 the URIs are staged in a cache temp directory, which
 * CloudRestoreFinishReceiver later reads. Below 1100 they are copied straight into place and the
 * process is killed.
 */
package com.miui.home.launcher.cloudbackup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.miui.Shell;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.mi.android.globallauncher.commonlib.util.ContextUtils;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.LauncherProvider;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.launcher.utils.LauncherUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackupRestoreHomeService extends Service {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context used here goes through ContextUtils.wrap, and the binder methods wrap the
        // service again for their own work.
        super.attachBaseContext(ContextUtils.wrap(newBase));
    }

    private IBackupRestoreHome.Stub mBinder = new IBackupRestoreHome.Stub() {
        @Override
        public List<Bundle> getBackupFiles() {
            // Returns null, not an empty list, on unsupported devices, on a missing or disabled
            // provider, and on any IOException.
            if (!LauncherUtils3.isSupported()) return null;
            List<Bundle> bundleList = null;
            LauncherProvider launcherProvider =
                    MainApplication.getDelegateFrom(BackupRestoreHomeService.this).launcherProvider;
            if (launcherProvider != null && launcherProvider.backupConfig.enabled) {
                Context context = ContextUtils.wrap(BackupRestoreHomeService.this);
                // This is the same lock that restoreFiles and CloudRestoreFinishReceiver hold
                // while they overwrite these files. A backup therefore never opens files halfway
                // through a restore.
                synchronized (launcherProvider.lock) {
                    LauncherUtils3.prepareForBackup(context);
                    bundleList = new ArrayList<>();
                    try {
                        File file = new File(
                                getDatabasePath("foo").getParentFile().getCanonicalPath(), LauncherConfig.getDatabaseName());
                        // 0660 gives the group read and write. The main database is always the
                        // first Bundle, and apps_data.db is added only if it exists.
                        Shell.chmod(file.getCanonicalPath(), 0660);
                        bundleList.add(createBundle(file));

                        File conFile = new File(getDatabasePath("foo").getParentFile().getCanonicalPath(), "apps_data.db");
                        if (conFile.exists()) {
                            Shell.chmod(conFile.getCanonicalPath(), 0660);
                            bundleList.add(createBundle(conFile));
                        }

                        // Asking for a preference file's path is only a way to reach the
                        // shared-preferences directory, whose entries are all listed.
                        File sharePrefFiles = new File(LauncherUtils.getSharedPrefsFile(context, "foo").getParentFile().getCanonicalPath());
                        for (File sp : sharePrefFiles.listFiles()) {
                            // Example: a name containing _world_readable_preferences gets 0644,
                            // readable by all; any other preference file gets 0660.
                            Shell.chmod(sp.getCanonicalPath(), sp.getName().contains("_world_readable_preferences") ? 0644 : 0660);
                            bundleList.add(createBundle(sp));
                        }
                    } catch (IOException e) {
                        Log.e("BackupRestoreHome", "IOException when backup home files", e);
                        // A failure on any one file drops the whole list.
                        return null;
                    }
                }

            } else {
                Log.e("BackupRestoreHome", "launcherProvider is null");
                return null;
            }
            return bundleList;
        }

        // Builds the Bundle for one file: fileName holds the text after the last separator, and
        // parcelFileDescriptor holds a read-only descriptor. For example, /x/databases/a.db gives
        // fileName a.db.
        private Bundle createBundle(File file) throws FileNotFoundException {
            String fileName = file.getAbsolutePath();
            if (fileName != null && fileName.length() != 0) {
                int lastSlash = fileName.lastIndexOf(File.separatorChar);
                if (lastSlash >= 0) {
                    fileName = fileName.substring(lastSlash + 1);
                }
            } else {
                fileName = "";
            }
            ParcelFileDescriptor readonlyPfd =
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

            Bundle bundle = new Bundle();
            // If no descriptor comes back, the Bundle is still added to the list, but it is empty.
            if (readonlyPfd == null) {
                Log.e("BackupRestoreHome", "parcelFileDescriptor of " + fileName + " is null");
            } else {
                bundle.putString("fileName", fileName);
                bundle.putParcelable("parcelFileDescriptor", readonlyPfd);
            }
            return bundle;
        }

        @Override
        public boolean restoreFiles(List<Uri> uriList) {
            // Returns false on unsupported devices, if the cloud backup package is missing, or if
            // any copy fails. Otherwise it returns true, including when the files are only staged.
            if (!LauncherUtils3.isSupported()) return false;
            Context context = ContextUtils.wrap(BackupRestoreHomeService.this);
            int versionCode;
            try {
                versionCode = context.getPackageManager().getPackageInfo("com.miui.cloudbackup", 0).versionCode;
            } catch (PackageManager.NameNotFoundException ignore) {
                return false;
            }
            // Example: version 1050 stages the files and then also restores them directly, 1200
            // only stages them, and 900 only restores them directly.
            if (versionCode >= 1010) {
                try {
                    File tmpDir = CloudBackupFileUtils.getRestoreTmpDir(context);
                    // Empties any files left from an earlier restore, so only this request's files
                    // stay staged.
                    CloudBackupFileUtils.deleteRecursively(tmpDir);
                    for (Uri uri : uriList) {
                        // childFile throws on a null last segment and on any name that does not
                        // land directly inside tmpDir, such as ../x.
                        File targetFile = childFile(tmpDir, uri.getLastPathSegment());
                        CloudBackupFileUtils.copyUriToFile(context, uri, targetFile);
                    }
                } catch (IOException e) {
                    Log.e("BackupRestoreHome", "IOException when copy home file to tmp dir", e);
                    return false;
                }
            }
            if (versionCode < 1100) {
                LauncherProvider launcherProvider =
                        MainApplication.getDelegateFrom(context).launcherProvider;
                if (launcherProvider == null) {
                    Log.e("BackupRestoreHome", "launcherProvider is null");
                    return false;
                }
                // The same provider lock as in getBackupFiles, so a concurrent backup cannot read
                // files that are half restored.
                synchronized (launcherProvider.lock) {
                    try {
                        CloudBackupFileUtils.restoreFiles(context, uriList);
                    } catch (IOException e) {
                        Log.e("BackupRestoreHome",  "IOException when restore home file", e);
                        return false;
                    }
                }
                // Ends this process right after the copy, so the launcher next starts from the
                // restored database and preferences and not from state held in memory.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Throws IOException unless the canonical parent of dir/name is exactly dir's canonical file.
     * For example, a.db passes, while sub/a.db and ../a.db fail.
     */
    private static File childFile(File dir, String name) throws IOException {
        if (name == null) {
            throw new IOException("Missing file name");
        }
        File file = new File(dir, name);
        if (!dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }
}
