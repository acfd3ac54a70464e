/*
 * Answers launcher queries by passing activity lists and intent resolution to LauncherApps, while
 * application info and create-shortcut activities come from this context's PackageManager.
 * Listener registration goes through mCallbacks: addCallback wraps the caller's Callback in a
 * LauncherApps.Callback, records the pair and registers the wrapper. removeCallback looks the
 * wrapper up by the original callback, because the platform can only unregister the exact object
 * it was given.
 */
package com.miui.home.launcher.compat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.os.Process;
import android.os.UserHandle;

import com.miui.home.launcher.shortcuts.ShortcutEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LauncherAppsCompat over the platform LauncherApps service, for platforms before API 26.
 * Callbacks are wrapped in LauncherApps callbacks and kept in a map so they can be removed.
 */
public class LegacyLauncherAppsCompat extends LauncherAppsCompat {
    protected final LauncherApps mLauncherApps;
    protected final Context mContext;
    /**
     * Keyed by the caller's callback and guarded by synchronizing on the map itself; the register
     * and unregister calls run outside that lock.
     */
    private final Map<Callback, WrappedCallback> mCallbacks = new HashMap<>();

    LegacyLauncherAppsCompat(Context context) {
        mContext = context;
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    @Override
    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        return mLauncherApps.getActivityList(packageName, user);
    }

    @Override
    public LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
        return mLauncherApps.resolveActivity(intent, user);
    }

    /**
     * Only the current user's apps are visible here; null when the app is missing, not
     * installed or disabled.
     */
    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags, UserHandle user) {
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(packageName, flags);
            if ((info.flags & ApplicationInfo.FLAG_INSTALLED) == 0 || !info.enabled) {
                return null;
            }
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The current user's activities that answer ACTION_CREATE_SHORTCUT.
     */
    @Override
    public List<ActivityEntry> getShortcutConfigActivities() {
        List<ActivityEntry> result = new ArrayList<>();
        UserHandle user = Process.myUserHandle();
        // Flags 0 lists every activity that resolves the intent, each wrapped as an ActivityEntry
        // for the calling process's user; if nothing resolves, the list is empty.
        List<ResolveInfo> infos = mContext.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0);
        for (ResolveInfo info : infos) {
            ActivityInfo activity = info.activityInfo;
            result.add(new ActivityEntry(new android.content.ComponentName(activity.packageName, activity.name), user));
        }
        return result;
    }

    @Override
    public void addCallback(Callback callback) {
        // Each call makes a new wrapper, so adding the same callback again replaces its map entry
        // with the newer wrapper.
        WrappedCallback wrapped = new WrappedCallback(callback);
        synchronized (mCallbacks) {
            mCallbacks.put(callback, wrapped);
        }
        mLauncherApps.registerCallback(wrapped);
    }

    @Override
    public void removeCallback(Callback callback) {
        WrappedCallback wrapped;
        synchronized (mCallbacks) {
            wrapped = mCallbacks.remove(callback);
        }
        // A callback that was never added, or was already removed, has no wrapper and is ignored.
        if (wrapped != null) {
            mLauncherApps.unregisterCallback(wrapped);
        }
    }

    /**
     * Passes each LauncherApps event on to the wrapped compat Callback, adapting arguments where
     * the two interfaces differ.
     */
    private static final class WrappedCallback extends LauncherApps.Callback {
        private final Callback callback;

        WrappedCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            callback.onPackageRemoved(packageName, user);
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            callback.onPackageAdded(packageName, user);
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            callback.onPackageChanged(packageName, user);
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
            // The platform's replacing flag is dropped; the compat callback gets only the names
            // and the user.
            callback.onPackagesAvailable(packageNames, user);
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
            // As with availability, replacing is not passed on.
            callback.onPackagesUnavailable(packageNames, user);
        }

        @Override
        public void onPackagesSuspended(String[] packageNames, UserHandle user) {
            callback.onPackagesSuspended(packageNames, user);
        }

        @Override
        public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
            callback.onPackagesUnsuspended(packageNames, user);
        }

        @Override
        public void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts, UserHandle user) {
            // Each platform ShortcutInfo is wrapped in a ShortcutEntry before the callback sees
            // the list, which keeps the platform's order and size.
            List<ShortcutEntry> entries = new ArrayList<>(shortcuts.size());
            for (ShortcutInfo shortcut : shortcuts) {
                entries.add(new ShortcutEntry(shortcut));
            }
            callback.onShortcutsChanged(packageName, entries, user);
        }
    }
}
