package com.miui.home.settings;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

public final class NotificationBadgeUtil {
    public static boolean isCircleBadgeMode() {
        return DefaultPrefManager.sInstance.getNotificationBadgeMode() == 0;
    }
}
