package com.miui.home.launcher;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

import java.util.List;

/**
 * App labels for items that hold only a package, and the screen rows the loader binds.
 */
public final class LabelHelper {
    /** One row of the screens table: its id, its kind and its place among the pages. */
    public static final class ScreenEntry {
        public final long screenId;
        public final int screenType;
        public final int screenOrder;

        public ScreenEntry(long screenId, int screenType, int screenOrder) {
            this.screenId = screenId;
            this.screenType = screenType;
            this.screenOrder = screenOrder;
        }
    }

    /** The label of the package's first launcher activity for the user, or the package name. */
    public static CharSequence getLabel(Context context, String packageName, UserHandle user) {
        List<LauncherActivityInfo> activities = ((LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE)).getActivityList(packageName, user);
        return activities.isEmpty() ? packageName : activities.get(0).getLabel();
    }
}
