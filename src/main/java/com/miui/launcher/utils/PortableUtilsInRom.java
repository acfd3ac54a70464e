/*
 * Groups helpers that call per-user and file APIs: an activity query for a given user, reading and
 * writing the current wallpaper info string, and moving files with a name prefix between
 * directories. Before Lollipop the wallpaper info lives in PreferenceUtils under the same key;
 * from Lollipop on it is read and written through a content provider at the caller-given URI,
 * using a context created for the owner user, so the getter and setter must be given the same
 * authorities string. moveFiles copies, then deletes, each match and reports a count or -1.
 */
package com.miui.launcher.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.os.UserHandle;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

/**
 * Utils for Miui ROM
 */
public class PortableUtilsInRom {
    private static final String TAG = "PortableUtilsInRom";
    /**
     * Shared zero-length array returned instead of null, so callers can loop over the result
     * without a null check.
     */
    private static final File[] EMPTY = new File[0];
    /**
     * Serves both as the preference key and as the provider column name.
     */
    public static final String PREF_KEY_CURRENT_WALLPAPER_INFO = "currentWallpaperInfo";

    public static List<ResolveInfo> queryIntentActivitiesAsUser(Context context, Intent intent, int flags, int userId) {
        return context.getPackageManager().queryIntentActivitiesAsUser(intent, flags, userId);
    }

    /**
     * Before Lollipop an unset value yields ""; from Lollipop on the result is null when the query
     * gives no cursor or anything throws.
     */
    public static String getCurrentWallpaperInfo(Context context, String authorities) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return PreferenceUtils.getString(context, PREF_KEY_CURRENT_WALLPAPER_INFO, "");
        }
        Cursor c = null;
        try {
            // A package context for UserHandle.OWNER makes the provider query run as the owner
            // user, whichever user the caller runs as.
            Context ctx = context.createPackageContextAsUser(context.getPackageName(), Context.CONTEXT_IGNORE_SECURITY, UserHandle.OWNER);
            c = ctx.getContentResolver().query(Uri.parse(authorities), new String[]{PREF_KEY_CURRENT_WALLPAPER_INFO}, null, null, null);
            if (c != null) {
                // The result of moveToFirst is not checked; on an empty cursor getString throws,
                // and the catch below turns that into a null return.
                c.moveToFirst();
                return c.getString(0);
            }
        } catch (Exception e) {
            // fall through and return null
        } finally {
            // Runs on the return path and on the exception path alike, so the cursor is closed
            // either way.
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Failures are printed and swallowed, so the caller can't tell whether the update reached the
     * provider.
     */
    public static void updateCurrentWallpaperInfo(Context context, String currentWallpaperInfo, String authorities) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            PreferenceUtils.putString(context, PREF_KEY_CURRENT_WALLPAPER_INFO, currentWallpaperInfo);
            return;
        }
        try {
            Context ctx = context.createPackageContextAsUser(context.getPackageName(), Context.CONTEXT_IGNORE_SECURITY, UserHandle.OWNER);
            ContentResolver contentResolver = ctx.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(PREF_KEY_CURRENT_WALLPAPER_INFO, currentWallpaperInfo);
            contentResolver.update(Uri.parse(authorities), values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves files whose names start with the prefix; returns the count moved, or -1 if any move failed.
     */
    public static int moveFiles(File fileSrc, File fileDst, final String prefix) {
        // Once any file fails, res stays -1; later moves still happen but no longer count. With
        // three matches where the second fails, res goes 1, -1, -1 and -1 is returned.
        int res = 0;

        // Move over files with the given prefix, if any
        File[] files = listFilesOrEmpty(fileSrc, new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.startsWith(prefix);
            }
        });
        for (File oldFile : files) {
            File newFile = new File(fileDst, oldFile.getName());
            try {
                // Copy and permissions come before the delete, so a failed copy leaves the source
                // file in place.
                FileUtils.copyFileOrThrow(oldFile, newFile);
                FileUtils.copyPermissions(oldFile, newFile);

                // A failed delete leaves the file in both directories and is counted as a failure.
                if (!oldFile.delete()) {
                    throw new IOException("Failed to clean up " + oldFile);
                }

                if (res != -1) {
                    ++res;
                }

            } catch (IOException e) {
                Log.w(TAG, "Failed to migrate " + oldFile + ": " + e);
                res = -1;
            }
        }
        return res;
    }

    /**
     * Returns the shared empty array when file is null or listFiles returns null, which it does
     * for a non-directory or an I/O error.
     */
    public static File[] listFilesOrEmpty(File file, FilenameFilter filenameFilter) {
        if (file == null) {
            return EMPTY;
        }

        File[] result = file.listFiles(filenameFilter);
        if (result != null) {
            return result;
        }
        return EMPTY;
    }
}
