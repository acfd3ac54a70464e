package com.miui.home.launcher.notification;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.miui.home.launcher.popup.PopupManager;
import com.miui.home.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The notification listener service that feeds icon badges and the notification row of the
 * long-press popup. The system binds it once the user grants notification access; it tells the
 * launcher's popup manager about every notification that comes and goes.
 */
public class NotificationListener extends NotificationListenerService {
    private static NotificationListener instance;
    private static boolean connected;
    private static PopupManager popupManager;

    public NotificationListener() {
        instance = this;
    }

    public static NotificationListener getInstanceIfConnected() {
        return connected ? instance : null;
    }

    /**
     * From now on manager hears about notifications; when the service runs it first gets all
     * notifications showing.
     */
    public static void setListener(PopupManager manager) {
        popupManager = manager;
        NotificationListener service = getInstanceIfConnected();
        if (manager != null && service != null) {
            manager.onNotificationFullRefresh(service.getActiveNotificationList());
        }
    }

    public static void removeListener() {
        popupManager = null;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        connected = true;
        setListener(popupManager);
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        connected = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (popupManager != null && sbn != null) {
            popupManager.onNotificationPosted(PackageUserKey.fromNotification(sbn), NotificationKeyItem.fromNotification(sbn), shouldBeFilteredOut(sbn));
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (popupManager != null && sbn != null) {
            popupManager.onNotificationRemoved(PackageUserKey.fromNotification(sbn), NotificationKeyItem.fromNotification(sbn));
        }
    }

    /**
     * The notifications showing that count for badges.
     */
    public List<StatusBarNotification> getActiveNotificationList() {
        StatusBarNotification[] active;
        try {
            active = getActiveNotifications();
        } catch (SecurityException e) {
            return Collections.emptyList();
        }
        List<StatusBarNotification> result = new ArrayList<>();
        if (active != null) {
            for (StatusBarNotification sbn : active) {
                if (!shouldBeFilteredOut(sbn)) {
                    result.add(sbn);
                }
            }
        }
        return result;
    }

    /**
     * The notifications showing with these keys.
     */
    public List<StatusBarNotification> getNotificationsForKeys(List<NotificationKeyItem> keys) {
        String[] keyArray = new String[keys.size()];
        for (int i = 0; i < keyArray.length; i++) {
            keyArray[i] = keys.get(i).notificationKey;
        }
        StatusBarNotification[] notifications = getActiveNotifications(keyArray);
        List<StatusBarNotification> result = new ArrayList<>();
        if (notifications != null) {
            Collections.addAll(result, notifications);
        }
        return result;
    }

    /**
     * Ongoing notifications, group summaries and ones with neither title nor text get no badge.
     */
    private static boolean shouldBeFilteredOut(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        if (!sbn.isClearable() || (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
            return true;
        }
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(text);
    }
}
