package com.miui.home.launcher.util;

import android.content.Context;

/**
 * Whether the launcher draws notification badges on icons.
 */
public final class BadgeUtils {
    private BadgeUtils() {
    }

    /**
     * Badges need a ROM that doesn't draw them itself, and the notification access that feeds
     * them. The badge mode setting only picks their look (circle or number).
     */
    public static boolean isBadgeEnabled(Context context) {
        return LauncherUtils3.isNotificationBadgeSupported() && PermissionUtils.isNotificationAccessGranted(context);
    }
}
