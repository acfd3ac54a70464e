package com.miui.home.launcher.notification;

import android.app.Notification;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

/**
 * The key of one notification, with the deep shortcut it belongs to (if any) and the count it
 * adds to its app's badge.
 */
public final class NotificationKeyItem {
    public final String notificationKey;
    public final String shortcutId;
    public final int count;

    private NotificationKeyItem(String notificationKey, String shortcutId, int count) {
        this.notificationKey = notificationKey;
        this.shortcutId = shortcutId;
        this.count = Math.max(1, count);
    }

    public static NotificationKeyItem fromNotification(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        return new NotificationKeyItem(sbn.getKey(), notification.getShortcutId(), notification.number);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NotificationKeyItem && TextUtils.equals(((NotificationKeyItem) obj).notificationKey, notificationKey);
    }

    @Override
    public int hashCode() {
        return notificationKey == null ? 0 : notificationKey.hashCode();
    }
}
