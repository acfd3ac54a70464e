/*
 * A receiver that completes a staged cloud restore when the CLOUD_RESTORE_FINISH broadcast
 * arrives. The work runs on an RxJava computation thread. Under the launcher provider's lock it
 * copies every staged file into the database or preference folder, deletes the staging directory's
 * contents, and then kills the process so the launcher restarts from the restored files.
 */
package com.miui.home.launcher.cloudbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.miui.home.launcher.LauncherProvider;
import com.miui.home.launcher.MainApplication;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public class CloudRestoreFinishReceiver extends BroadcastReceiver {
    private static final String TAG = "RestoreFinishReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.miui.cloudbackup.action.CLOUD_RESTORE_FINISH".equals(action)) {
            // Moves the file work off the broadcast thread; the Boolean it produces is never read.
            Observable.fromCallable((Callable<Boolean>) () -> {
                return restoreLauncherFiles(context);
            })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .subscribe();
        }
    }

    private static Boolean restoreLauncherFiles(Context context) {
        try {
            LauncherProvider launcherProvider = MainApplication.getDelegateFrom(context).launcherProvider;
            if (launcherProvider == null) {
                Log.e(TAG, "launcherProvider is null");
                return false;
            }
            synchronized (launcherProvider.lock) {
                File fileDir = CloudBackupFileUtils.getRestoreTmpDir(context);
                File[] files = fileDir.isDirectory() ? fileDir.listFiles() : null;
                // A missing or empty staging folder aborts before prepareRestoreDirs runs, so the
                // current database is not wiped.
                if (files == null || files.length == 0) {
                    throw new IOException("Launcher files folder list error.");
                }
                CloudBackupFileUtils.prepareRestoreDirs(context);
                for (File file: files) {
                    Log.d("CloudLauncherFileUtils", "Copy launcher file : " + file);
                    CloudBackupFileUtils.copyFileFromUri(context, Uri.fromFile(file));
                }
                // Clears the staged copies only after every file has been copied.
                CloudBackupFileUtils.deleteRecursively(fileDir);
            }
            Log.d(TAG, "Restore finish and kill to reset launcher screen.");
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (IOException e) {
            Log.e(TAG, "Error occurs restore screen: " + e);
        }
        // Returns true even after a logged IOException; it returns false only when the provider is
        // null.
        return true;
    }
}
