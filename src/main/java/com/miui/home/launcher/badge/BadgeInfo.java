package com.miui.home.launcher.badge;

import com.miui.home.launcher.notification.NotificationKeyItem;
import com.miui.home.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications one app (package and user) has showing, which its icon's badge counts.
 */
public final class BadgeInfo {
    public final PackageUserKey packageUserKey;
    private final ArrayList<NotificationKeyItem> notificationKeys = new ArrayList<>();

    public BadgeInfo(PackageUserKey packageUserKey) {
        this.packageUserKey = packageUserKey;
    }

    /**
     * Adds a notification, or updates its count when it is there already. True when the badge
     * changed.
     */
    public boolean addOrUpdateNotificationKey(NotificationKeyItem key) {
        int index = notificationKeys.indexOf(key);
        if (index == -1) {
            notificationKeys.add(key);
            return true;
        }
        NotificationKeyItem old = notificationKeys.set(index, key);
        return old.count != key.count;
    }

    public boolean removeNotificationKey(NotificationKeyItem key) {
        return notificationKeys.remove(key);
    }

    public List<NotificationKeyItem> getNotificationKeys() {
        return notificationKeys;
    }

    public int getNotificationCount() {
        int count = 0;
        for (NotificationKeyItem key : notificationKeys) {
            count += key.count;
        }
        return count;
    }
}
