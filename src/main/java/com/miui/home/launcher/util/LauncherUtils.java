package com.miui.home.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

import com.miui.home.settings.iconpack.IconPackManager;

/**
 * Helpers of the settings screens and the widget list that the launcher also calls: the launcher
 * kind, the app version, the cells-locked notice, accessibility announcements and profile badges.
 */
public final class LauncherUtils {
    /**
     * Read by Launcher.onWindowFocusChanged before a pending resume is replayed; nothing sets it,
     * so it stays false.
     */
    public static boolean isReady;

    private LauncherUtils() {
    }

    /**
     * Makes sure the launcher config that isSystemLauncher and the widget list read is set up.
     */
    public static void ensureInit() {
        LauncherUtils3.ensureInitialized();
    }

    public static boolean isSystemLauncher() {
        return LauncherUtils3.isSystemLauncher();
    }

    /**
     * True when this launcher is the host ROM's built-in home app.
     */
    public static boolean isMiuiLauncher() {
        return LauncherUtils3.isMiuiLauncher();
    }

    /**
     * Whether switching on "add new apps to the Home screen" must be confirmed: only outside the
     * host ROM's launcher.
     */
    public static boolean checkAddNewAppsConfirm() {
        return !isMiuiLauncher();
    }

    public static void setupActivityWindow(Activity activity) {
        LauncherUtils3.setupActivity(activity);
    }

    /**
     * The version name of packageName, or an empty text when the package is not found.
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Tells the user that the Home screen layout is locked, so nothing can be moved.
     */
    public static void showCellsLockedToast(Context context) {
        LauncherUtils3.notifyCellsLocked(context);
    }

    public static void announceForAccessibility(int resId) {
        LauncherUtils3.announceForAccessibility(resId);
    }

    public static boolean isKeyguardSecure(Context context) {
        return LauncherUtils3.hasSecureLock(context);
    }

    /**
     * An icon pack that is being uninstalled is no longer applied: system icons come back.
     */
    public static void onPackageRemoved(String packageName) {
        if (IconPackManager.isIconPackEnabled() && IconPackManager.getIconPackPackageName().equals(packageName)) {
            IconPackManager.resetIconPackPref();
        }
    }

    /**
     * The work-profile badge of user, drawn alone; null for the current user, whose items carry no
     * badge.
     */
    public static Drawable getUserBadge(UserHandle user, Context context) {
        if (user == null || Process.myUserHandle().equals(user)) {
            return null;
        }
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        Drawable blank = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
        return context.getPackageManager().getUserBadgedIcon(blank, user);
    }
}
