/*
 * Static file helpers for the cloud restore paths. They create a cache staging directory, copy a
 * content URI into a file through file channels, route files by extension into the database or
 * shared-preference folder, and delete recursively. prepareRestoreDirs must run before the routed
 * copies, because it empties the database folder and makes sure the preference folder exists.
 */
package com.miui.home.launcher.cloudbackup;

import android.content.Context;
import android.miui.Shell;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.launcher.utils.LauncherUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

import miui.os.FileUtils;

public final class CloudBackupFileUtils {
    private static final String TAG = "CloudLauncherFileUtils";
    private static final String TEMP_DIR_LAUNCHER_FILES = "restore_tmp_launcher_files";

    /**
     * Creates cache/restore_tmp_launcher_files the first time; an existing directory is returned
     * as it is, with its contents.
     */
    public static File getRestoreTmpDir(Context context) throws IOException {
        File tmpDir = new File(context.getCacheDir(), TEMP_DIR_LAUNCHER_FILES);
        if (!tmpDir.exists() && !tmpDir.mkdirs()) {
            throw new IOException("Create restore tmp dir failed.");
        }
        return tmpDir;
    }

    public static void restoreFiles(Context context, List<Uri> files) throws IOException {
        // Wipes the database folder before any copy, so a failure partway leaves that folder only
        // partly filled.
        prepareRestoreDirs(context);
        for (Uri uri : files) {
            Log.d(TAG, "Copy launcher file uri: " + uri);
            copyFileFromUri(context, uri);
        }
    }

    public static void copyUriToFile(Context context, Uri src, File target) throws IOException {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        ParcelFileDescriptor pfd = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(src, "r");
            if (pfd == null) throw new IOException("src pfd is null");
            inputStream = new FileInputStream(pfd.getFileDescriptor());
            inputChannel = inputStream.getChannel();
            outputStream = new FileOutputStream(target);
            outputChannel = outputStream.getChannel();
            // Copies inputChannel.size() bytes into the target, starting at position 0;
            // FileOutputStream has already truncated any existing target.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            // Uses the same rule as backup: world-readable preference files get 0644 again after
            // the copy.
            if (target.getName().contains("_world_readable_preferences")) {
                Shell.chmod(target.getCanonicalPath(), 0644);
            }
        } finally {
            // Each channel, stream and the descriptor is closed quietly in every outcome, so a
            // failed copy still releases them.
            LauncherUtils3.closeQuietly(inputChannel);
            LauncherUtils3.closeQuietly(outputChannel);
            LauncherUtils3.closeQuietly((Closeable) inputStream);
            LauncherUtils3.closeQuietly(outputStream);
            LauncherUtils3.closeQuietly(pfd);
        }

    }

    public static void copyFileFromUri(Context context, Uri uri) throws IOException {
        String name = uri.getLastPathSegment();
        // The extension match ignores case, so Launcher.DB goes to databases and prefs.XML goes to
        // shared preferences. Names with any other extension, such as notes.txt, are skipped
        // without error.
        if ("db".equalsIgnoreCase(FileUtils.getExtension(name))) {
            File dest = new File(context.getDatabasePath("foo").getParentFile().getCanonicalPath());
            File destFile = childFile(dest, name);
            copyUriToFile(context, uri, destFile);
        }
        if ("xml".equalsIgnoreCase(FileUtils.getExtension(name))) {
            File dest = new File(LauncherUtils.getSharedPrefsFile(context, "foo").getParentFile().getCanonicalPath());
            File destFile = childFile(dest, name);
            copyUriToFile(context, uri,destFile);
        }
    }

    private static File childFile(File dir, String name) throws IOException {
        // Accepts name only if, after canonicalization, it sits directly inside dir; otherwise it
        // throws IOException.
        File file = new File(dir, name);
        if (!dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Empties file depth-first, so each subdirectory is emptied before its own delete. The top
     * directory itself is kept, and a path that is not a readable directory leaves everything
     * unchanged.
     */
    public static void deleteRecursively(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f :  files) {
                if (f.isDirectory()) {
                    deleteRecursively(f);
                }
                // The result of delete() is ignored, so files that cannot be removed stay without
                // any error.
                f.delete();
            }
        }
    }

    /**
     * Creates the databases folder if it is missing and then empties it, so restored databases
     * replace the old ones rather than mix with them. The preference folder is only created if
     * needed and set to 0755; its files are not cleared.
     */
    static void prepareRestoreDirs(Context context) throws IOException {
        File homeDbFile = new File(context.getDatabasePath("foo").getParentFile().getCanonicalPath());
        if (!homeDbFile.exists() && !homeDbFile.mkdirs()) {
            throw new IOException("Fail to create database folder");
        }
        deleteRecursively(homeDbFile);

        File sharePrefFile = new File(LauncherUtils.getSharedPrefsFile(context, "foo").getParentFile().getCanonicalPath());
        if (!sharePrefFile.exists() && !sharePrefFile.mkdirs()) {
            throw new IOException("Fail to create sp folder");
        }
        Shell.chmod(sharePrefFile.getCanonicalPath(), 0755);
    }
}
