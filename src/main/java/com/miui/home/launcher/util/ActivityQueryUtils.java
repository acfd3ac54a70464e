/*
 * Lists the launcher-visible activities of a package as component-and-user pairs, and resolves
 * intents for a given user id. Below Lollipop it asks the package manager directly and tags every
 * result with one user. From Lollipop on it asks the launcher-apps wrapper, either for one user or
 * for each profile the user manager reports, and each pair carries the user its activity info
 * gives. The resolve-info query tries a per-user helper first and falls back to the plain
 * package-manager query when that helper throws.
 */
package com.miui.home.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;

import com.miui.home.launcher.ComponentAndUser;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.launcher.utils.PortableUtilsInRom;

import java.util.ArrayList;
import java.util.List;

public final class ActivityQueryUtils {
    /**
     * A null targetUser means every profile on Lollipop and above, but only the calling process's
     * own user below it.
     */
    public static List<ComponentAndUser> queryLauncherActivities(Context context, String targetPackage, UserHandle targetUser) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (targetUser == null) {
                targetUser = android.os.Process.myUserHandle();
            }
            List<ComponentAndUser> componentList = new ArrayList();
            // The MAIN action with the LAUNCHER category matches the activities a launcher shows
            // as app icons, and setPackage narrows the match to targetPackage.
            final Intent mainIntent = new Intent("android.intent.action.MAIN");
            mainIntent.addCategory("android.intent.category.LAUNCHER");
            mainIntent.setPackage(targetPackage);
            for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(mainIntent, 0)) {
                componentList.add(new ComponentAndUser(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name), targetUser));
            }
            return componentList;
        }
        List<ComponentAndUser> result = new ArrayList();
        if (targetUser != null) {
            addActivities(result, LauncherAppsCompat.getInstance(context).getActivityList(targetPackage, targetUser));
        } else {
            // Profiles are visited in the order the user manager returns them, so results come
            // grouped by profile in that order.
            List<UserHandle> profiles = ((UserManager) context.getSystemService("user")).getUserProfiles();
            for (int j = 0; j < profiles.size(); j++) {
                UserHandle profile = profiles.get(j);
                addActivities(result, LauncherAppsCompat.getInstance(context).getActivityList(targetPackage, profile));
            }
        }
        return result;
    }

    /**
     * Appends in place, keeping the user each activity info reports rather than the profile that
     * was asked for.
     */
    private static void addActivities(List<ComponentAndUser> existingContainer, List<LauncherActivityInfo> launcherActivityInfoList) {
        for (LauncherActivityInfo item : launcherActivityInfoList) {
            existingContainer.add(new ComponentAndUser(item.getComponentName(), item.getUser()));
        }
    }

    public static List<ResolveInfo> queryResolveInfos(Context targetUser, Intent queryIntent, int flags, int userId) {
        try {
            return PortableUtilsInRom.queryIntentActivitiesAsUser(targetUser, queryIntent, flags, userId);
        } catch (final Exception e) {
            return targetUser.getPackageManager().queryIntentActivities(queryIntent, flags);
        }
    }
}
