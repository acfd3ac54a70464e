package com.miui.launcher.utils;

import android.app.Activity;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;

import com.miui.launcher.common.PackageDeleteObserverDelegate;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * System calls of the home screen that reach beyond the public SDK: other users, silent package
 * deletion, the status bar and the AsyncTask default executor. They need the privileges of a
 * system launcher; without them the system refuses with a SecurityException.
 */
public class LauncherUtils {
    /**
     * User id under which the host keeps the second copies of apps (XSpace).
     */
    private static final int XSPACE_USER_ID = 999;

    public static int getUserId(UserHandle user) {
        return user.getIdentifier();
    }

    public static boolean isXSpaceUser(UserHandle user) {
        return user != null && user.getIdentifier() == XSPACE_USER_ID;
    }

    /**
     * True when the package is also installed in the XSpace user.
     */
    public static boolean hasRelativeXSpaceApp(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfoAsUser(packageName, 0, XSPACE_USER_ID) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startActivityAsUser(Context context, Intent intent, Bundle options, UserHandle user) {
        context.startActivityAsUser(intent, options, user);
    }

    public static boolean isResumed(Activity activity) {
        return activity.isResumed();
    }

    /**
     * Plain Android keeps no list of apps whose data is protected, so no app is one.
     */
    public static boolean isProtectedDataApp(Context context, String packageName, int flags) {
        return false;
    }

    /**
     * The package that sent the intent, where the system records it. Plain Android does not, so
     * this is null and a check against a trusted sender fails.
     */
    public static String getSender(Intent intent) {
        return null;
    }

    /**
     * Deletes the package for the current user without asking the user.
     */
    public static void deletePackage(Context context, String packageName, PackageDeleteObserverDelegate observer) {
        context.getPackageManager().deletePackage(packageName, wrap(observer), 0);
    }

    public static void deletePackageAsUser(Context context, String packageName, PackageDeleteObserverDelegate observer, int userId, int flags) {
        context.getPackageManager().deletePackageAsUser(packageName, wrap(observer), flags, userId);
    }

    public static void deletePackageAsXspaceUser(Context context, String packageName, PackageDeleteObserverDelegate observer) {
        deletePackageAsUser(context, packageName, observer, XSPACE_USER_ID, 0);
    }

    private static IPackageDeleteObserver wrap(final PackageDeleteObserverDelegate observer) {
        if (observer == null) {
            return null;
        }
        return new IPackageDeleteObserver.Stub() {
            @Override
            public void packageDeleted(String packageName, int returnCode) {
                observer.onPackageDeleted(packageName, returnCode);
            }
        };
    }

    public static boolean isStatusBarManagerExist(Context context) {
        return context.getSystemService(Context.STATUS_BAR_SERVICE) != null;
    }

    /**
     * true hides the status bar clock, false shows it again. Needs the STATUS_BAR permission.
     */
    public static void disableStatusBarClock(Context context, boolean disable) {
        StatusBarManager statusBarManager = (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE);
        if (statusBarManager != null) {
            statusBarManager.disable(disable ? StatusBarManager.DISABLE_CLOCK : StatusBarManager.DISABLE_NONE);
        }
    }

    public static void setAsyncTaskDefaultExecutor(Executor executor) {
        AsyncTask.setDefaultExecutor(executor);
    }

    /**
     * The file that holds the named preferences; its parent is the preferences directory.
     */
    public static File getSharedPrefsFile(Context context, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getSharedPreferencesPath(name);
        }
        return new File(new File(context.getApplicationInfo().dataDir, "shared_prefs"), name + ".xml");
    }
}
