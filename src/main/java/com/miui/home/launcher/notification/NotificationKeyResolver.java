package com.miui.home.launcher.notification;

import android.service.notification.StatusBarNotification;

import java.util.Collections;
import java.util.List;

/**
 * Looks notification keys up in the running notification listener.
 */
public final class NotificationKeyResolver {
    private NotificationKeyResolver() {
    }

    /**
     * The notifications showing for keys; none while the listener isn't running.
     */
    public static List<StatusBarNotification> getNotificationsForKeys(List<NotificationKeyItem> keys) {
        NotificationListener listener = NotificationListener.getInstanceIfConnected();
        return listener == null ? Collections.<StatusBarNotification>emptyList() : listener.getNotificationsForKeys(keys);
    }
}
