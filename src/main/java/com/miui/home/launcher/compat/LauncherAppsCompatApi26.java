/*
 * Oreo-level layer on LegacyLauncherAppsCompat. It filters application lookups to installed,
 * enabled apps, and lists shortcut configuration activities across all user profiles through
 * reflection.
 */
package com.miui.home.launcher.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;
import android.util.Log;

import com.miui.home.launcher.util.UserManagerCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.O)
public final class LauncherAppsCompatApi26 extends LegacyLauncherAppsCompat {
    LauncherAppsCompatApi26(Context context) {
        super(context);
    }

    @Override
    public final ApplicationInfo getApplicationInfo(String packageName, int flags, UserHandle user) {
        try {
            ApplicationInfo info = this.mLauncherApps.getApplicationInfo(packageName, flags, user);
            // An app without FLAG_INSTALLED, or one that is disabled, gives null, just like an
            // unknown package.
            if ((info.flags & ApplicationInfo.FLAG_INSTALLED) == 0 || !info.enabled) {
                return null;
            }
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public final List<ActivityEntry> getShortcutConfigActivities() {
        List<ActivityEntry> result = new ArrayList<>();
        UserHandle myUserHandle = android.os.Process.myUserHandle();
        try {
            // Looked up reflectively; if the method is absent, the catch below returns the empty
            // list.
            Method method = LauncherApps.class.getDeclaredMethod("getShortcutConfigActivityList", String.class, UserHandle.class);
            List<UserHandle> profiles = UserManagerCompat.getInstance(this.mContext).getUserProfiles();
            for (UserHandle user : profiles) {
                boolean isMyUser = myUserHandle.equals(user);
                // A null package asks for activities of every package in that profile.
                List<LauncherActivityInfo> activities = (List) method.invoke(this.mLauncherApps, null, user);
                for (LauncherActivityInfo activity : activities) {
                    // Every activity of the current user is kept, but other profiles keep only
                    // apps targeting SDK 26 or later. For example, a work-profile app targeting 25
                    // is skipped.
                    if (isMyUser || activity.getApplicationInfo().targetSdkVersion >= 26) {
                        result.add(new ActivityEntry.LauncherActivityEntry(activity));
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway through still returns whatever was added for earlier profiles.
            Log.e("LauncherAppsCompatVO", "Error calling new API", e);
        }
        return result;
    }
}
