/*
 * Keeps two maps that the long-press popups and icon badges read: deep-shortcut ids per app
 * component, filled by other code through the public field, and one badge per package and user
 * built from notification keys. The notification callbacks (posted, removed, full refresh) update
 * the badge map and, only when something changed, call launcher.onAppsUpdated with the affected
 * keys and the whole map. The item getters look up these maps by the item's component or package
 * and user. loadPopupData starts a full refresh when the notification listener is connected.
 */
package com.miui.home.launcher.popup;

import android.service.notification.StatusBarNotification;

import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.badge.BadgeInfo;
import com.miui.home.launcher.notification.NotificationKeyItem;
import com.miui.home.launcher.notification.NotificationListener;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.MultiHashMap;
import com.miui.home.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The data of the long-press popups: the deep-shortcut ids of every app component, which the
 * loader supplies, and the notifications of every app, which the notification listener reports
 * and which the icons show as badges.
 */
public final class PopupManager {
    private final Launcher launcher;
    /**
     * Public so other code can fill it; getShortcutIdsForItem looks it up by a ComponentKey of
     * target component and user.
     */
    public MultiHashMap<ComponentKey, String> deepShortcutMap = new MultiHashMap<>();
    /**
     * The posted and removed callbacks drop an entry as soon as its notification key list becomes
     * empty.
     */
    private final HashMap<PackageUserKey, BadgeInfo> badges = new HashMap<>();
    /**
     * Built once; getSystemShortcuts hands out this same immutable one-element list on every call.
     */
    private final List<PopupItemDescriptor> systemShortcuts = Collections.<PopupItemDescriptor>singletonList(new PopupItemDescriptor.AppInfo());

    public PopupManager(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * Reads all notifications showing again, when the listener runs.
     */
    public void loadPopupData() {
        // When the listener is not connected nothing happens and the current badges stay as they
        // are.
        NotificationListener listener = NotificationListener.getInstanceIfConnected();
        if (listener != null) {
            onNotificationFullRefresh(listener.getActiveNotificationList());
        }
    }

    public void onNotificationPosted(PackageUserKey key, NotificationKeyItem item, boolean filteredOut) {
        BadgeInfo badge = badges.get(key);
        boolean changed;
        // A filtered-out notification only removes its key from an existing badge and never
        // creates a badge.
        if (filteredOut) {
            changed = badge != null && badge.removeNotificationKey(item);
        } else {
            if (badge == null) {
                badge = new BadgeInfo(key);
                badges.put(key, badge);
            }
            changed = badge.addOrUpdateNotificationKey(item);
        }
        // Covers both paths, e.g. a filtered-out post that removed the last key leaves no entry
        // behind.
        if (badge != null && badge.getNotificationKeys().isEmpty()) {
            badges.remove(key);
        }
        // The launcher gets just this key, and only if the badge's key list actually changed.
        if (changed) {
            launcher.onAppsUpdated(Collections.singleton(key), badges);
        }
    }

    public void onNotificationRemoved(PackageUserKey key, NotificationKeyItem item) {
        BadgeInfo badge = badges.get(key);
        if (badge != null && badge.removeNotificationKey(item)) {
            if (badge.getNotificationKeys().isEmpty()) {
                badges.remove(key);
            }
            launcher.onAppsUpdated(Collections.singleton(key), badges);
        }
    }

    /**
     * Rebuilds every badge from the notifications showing; apps whose badge changed are updated.
     */
    public void onNotificationFullRefresh(List<StatusBarNotification> notifications) {
        // Snapshot of the previous badges, used below to find which apps need an update.
        HashMap<PackageUserKey, BadgeInfo> old = new HashMap<>(badges);
        badges.clear();
        for (StatusBarNotification sbn : notifications) {
            PackageUserKey key = PackageUserKey.fromNotification(sbn);
            BadgeInfo badge = badges.get(key);
            if (badge == null) {
                badge = new BadgeInfo(key);
                badges.put(key, badge);
            }
            badge.addOrUpdateNotificationKey(NotificationKeyItem.fromNotification(sbn));
        }
        // Starts with every old key so apps whose badge vanished count as changed; each current
        // key is then added if new or its count differs, removed otherwise. Example: old {A:2,
        // B:1}, now {A:2, C:1} gives {B, C}.
        HashSet<PackageUserKey> changed = new HashSet<>(old.keySet());
        for (PackageUserKey key : badges.keySet()) {
            BadgeInfo before = old.get(key);
            // Only counts are compared, so a refresh that keeps an app's count equal is not
            // reported for it.
            if (before == null || before.getNotificationCount() != badges.get(key).getNotificationCount()) {
                changed.add(key);
            } else {
                changed.remove(key);
            }
        }
        if (!changed.isEmpty()) {
            launcher.onAppsUpdated(changed, badges);
        }
    }

    public BadgeInfo getBadgeInfoForItem(ItemInfo info) {
        // Items without a target component never have a badge, so the lookup key is not built for
        // them.
        if (info.getTargetComponent() == null) {
            return null;
        }
        return badges.get(PackageUserKey.fromLauncherItem(info));
    }

    public List<NotificationKeyItem> getNotificationKeysForItem(ItemInfo info) {
        BadgeInfo badge = getBadgeInfoForItem(info);
        // A copy, so callers can change the returned list without touching the badge.
        return badge == null ? Collections.<NotificationKeyItem>emptyList() : new ArrayList<>(badge.getNotificationKeys());
    }

    /**
     * The deep-shortcut ids of the app component that info starts.
     */
    public List<String> getShortcutIdsForItem(ItemInfo info) {
        if (info.getTargetComponent() == null) {
            return Collections.emptyList();
        }
        // The stored list is returned as is, not copied.
        List<String> ids = deepShortcutMap.get(new ComponentKey(info.getTargetComponent(), info.getUser()));
        return ids == null ? Collections.<String>emptyList() : ids;
    }

    public List<PopupItemDescriptor> getSystemShortcuts() {
        return systemShortcuts;
    }
}
