/*
 * Declares the launcher-apps operations used here, including a listener interface for package and
 * shortcut changes, and hands out one shared implementation chosen by platform version. The static
 * helper turns a pinned-shortcut request into a ShortcutInfo. It accepts the request first, then
 * builds the item and its icon from the request's shortcut data.
 */
package com.miui.home.launcher.compat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.shortcuts.PinItemRequestCompat;
import com.miui.home.launcher.shortcuts.ShortcutEntry;
import com.miui.home.launcher.util.LauncherUtils3;

import java.util.List;

public abstract class LauncherAppsCompat {
    private static LauncherAppsCompat sInstance;
    /**
     * Guards the lazy creation in getInstance so concurrent first calls build only one instance.
     */
    private static Object sLock = new Object();

    public interface Callback {
        void onPackageAdded(String str, UserHandle userHandle);

        void onPackageChanged(String str, UserHandle userHandle);

        void onPackageRemoved(String str, UserHandle userHandle);

        void onPackagesAvailable(String[] strArr, UserHandle userHandle);

        void onPackagesUnavailable(String[] strArr, UserHandle userHandle);

        void onPackagesSuspended(String[] strArr, UserHandle userHandle);

        void onPackagesUnsuspended(String[] strArr, UserHandle userHandle);

        void onShortcutsChanged(String str, List<ShortcutEntry> list, UserHandle userHandle);
    }

    public abstract void addCallback(Callback callback);

    public abstract List<LauncherActivityInfo> getActivityList(String str, UserHandle userHandle);

    public abstract List<ActivityEntry> getShortcutConfigActivities();

    public abstract void removeCallback(Callback callback);

    public abstract LauncherActivityInfo resolveActivity(Intent intent, UserHandle userHandle);

    public abstract ApplicationInfo getApplicationInfo(String str, int i, UserHandle userHandle);

    public static LauncherAppsCompat getInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                // Evaluated once; after sInstance is set the version check is not repeated.
                if (LauncherUtils3.isAtLeastOreo()) {
                    sInstance = new LauncherAppsCompatApi26(context.getApplicationContext());
                } else {
                    sInstance = new LegacyLauncherAppsCompat(context.getApplicationContext());
                }
            }
            return sInstance;
        }
    }

    protected LauncherAppsCompat() {
    }

    public static ShortcutInfo createShortcutItem(Context context, PinItemRequestCompat request) {
        // request type 1 is a pinned shortcut
        if (request != null && request.getRequestType() == 1 && request.isValid()) {
            // Acceptance comes before the item is built, so a request that accept refuses yields
            // null and nothing is created.
            if (!request.accept()) {
                return null;
            }
            // The platform shortcut object is fetched by method name through invokeMethod and
            // wrapped in a ShortcutEntry.
            ShortcutEntry shortcut = new ShortcutEntry(request.invokeMethod("getShortcutInfo"));
            ShortcutInfo itemInfo2 = new ShortcutInfo(shortcut, context);
            itemInfo2.setIconBitmap(LauncherIcons.createShortcutIcon(shortcut, context, true));
            itemInfo2.flags = 1;
            return itemInfo2;
        }
        // Reached when the request is null, of another type, or no longer valid.
        return null;
    }
}
