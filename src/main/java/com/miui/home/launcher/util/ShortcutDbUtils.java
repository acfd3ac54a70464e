/*
 * Small helpers for launcher shortcut records. One recognizes a package by name. The other asks
 * the launcher's content provider to delete a named item for a given user profile.
 */
package com.miui.home.launcher.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;

import com.miui.home.launcher.LauncherFilePaths;
import com.miui.home.launcher.MainApplication;

public final class ShortcutDbUtils {
    /**
     * Read once from system settings when the class loads. Later changes to the setting are not
     * seen.
     */
    private static final boolean HAS_UPDATE_APPLICATION_STATE = "true".equals(Settings.System.getString(MainApplication.getInstance().getContentResolver(), "has_update_application_state"));

    public static boolean isStkPackage(String packageName) {
        return "com.android.stk".equals(packageName);
    }

    public static void deleteFromProfile(Context context, String itemName, UserHandle userHandle) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", itemName);
        values.put("delete", Boolean.valueOf(true));
        // A null user means the current process's user. The profile is sent as that user's serial
        // number.
        values.put("profileId", Long.valueOf(((UserManager) context.getSystemService("user")).getSerialNumberForUser(userHandle == null ? Process.myUserHandle() : userHandle)));
        // No selection is passed, so the name, delete flag and profile id travel only in the
        // update values.
        cr.update(LauncherFilePaths.Favorites.CONTENT_URI, values, null, null);
    }
}
