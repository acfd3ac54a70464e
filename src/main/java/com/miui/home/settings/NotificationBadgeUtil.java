package com.miui.home.settings;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.PermissionUtils;

public final class NotificationBadgeUtil {
    public static boolean isCircleBadgeMode() {
        return DefaultPrefManager.sInstance.getNotificationBadgeMode() == 0;
    }

    /**
     * Badges are drawn only where the launcher draws them itself (not on the host ROM) and with
     * notification access granted.
     */
    public static boolean isBadgeEnabled() {
        return LauncherUtils3.isNotificationBadgeSupported()
                && PermissionUtils.isNotificationAccessGranted(SystemUtil.getNormalBaseContext());
    }
}
