/*
 * Decides which rows a launcher popup will hold and fills them with notifications, app shortcuts
 * and system shortcuts. buildItems turns the counts of shortcut ids, notification keys and system
 * descriptors into an ordered array of Item slots, which reverseItems can flip. createPopulateTask
 * wraps the work in a Callable. When it runs, populate resolves notifications, queries shortcuts
 * through DeepShortcutManager and trims them with filterShortcuts, and builds the info objects. It
 * then posts one binder Runnable per view to the UI handler, so all view changes happen there.
 */
package com.miui.home.launcher.popup;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.notification.NotificationInfo;
import com.miui.home.launcher.notification.NotificationItemView;
import com.miui.home.launcher.notification.NotificationKeyItem;
import com.miui.home.launcher.notification.NotificationKeyResolver;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.shortcuts.DeepShortcutView;
import com.miui.home.launcher.shortcuts.ShortcutEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Populates the container with actual items.
 */
public final class PopupPopulator {

    /**
     * Kind of popup row: layoutId is the layout used for it, and isShortcut is false only for
     * NOTIFICATION.
     */
    public enum Item {
        SHORTCUT(R.layout.deep_shortcut, true),
        NOTIFICATION(R.layout.notification, false),
        SYSTEM_SHORTCUT(R.layout.system_shortcut, true),
        SYSTEM_SHORTCUT_ICON(R.layout.system_shortcut_icon_only, true);
        public final int layoutId;
        public final boolean isShortcut;

        Item(int layoutId, boolean isShortcut) {
            this.layoutId = layoutId;
            this.isShortcut = isShortcut;
        }
    }

    /**
     * Example: five ids, some notification keys and two descriptors, with shortcuts supported,
     * give NOTIFICATION, SHORTCUT, SHORTCUT, SYSTEM_SHORTCUT_ICON, SYSTEM_SHORTCUT_ICON.
     */
    public static Item[] buildItems(Context context, List<String> ids,
            List<NotificationKeyItem> notificationKeys,
            List<PopupItemDescriptor> descriptors) {

        boolean hasNotifications = notificationKeys.size() > 0;
        int numShortcut = ids.size();

        // When a notification row is present, app shortcuts are limited to two.
        if (hasNotifications && numShortcut > 2) {
            numShortcut = 2;
        }
        DeepShortcutManager deepShortcutManager = DeepShortcutManager.getInstance(context);
        boolean shortcutsAvailable = deepShortcutManager.isSupported();
        if (!shortcutsAvailable) {
            numShortcut = 0;
        }

        int numItems = ((hasNotifications ? 1 : 0) + numShortcut);
        // The cap of four covers only the notification and app shortcut rows; system shortcut
        // slots are added after it, so the array can be longer than four.
        if (numItems > 4) {
            numItems = 4;
        }
        numItems += descriptors.size();
        Item[] items = new Item[numItems];
        // Every slot defaults to SHORTCUT; the notification takes the first slot and system
        // shortcuts fill from the end backwards.
        Arrays.fill(items, Item.SHORTCUT);
        if (hasNotifications) {
            items[0] = Item.NOTIFICATION;
        }
        // System shortcuts use the icon-only layout only when app shortcuts will also appear, that
        // is, when there are ids and shortcuts are supported; otherwise they get the full row
        // layout.
        boolean forceSystemIconOnly = ids.size() > 0 && shortcutsAvailable;
        for (int i = 0; i < descriptors.size(); i++) {
            items[numItems - 1 - i] =
                    forceSystemIconOnly ? Item.SYSTEM_SHORTCUT_ICON : Item.SYSTEM_SHORTCUT;
        }
        return items;
    }

    /**
     * Returns a new array in the opposite order, or null for null input; the argument itself is
     * not changed.
     */
    public static Item[] reverseItems(Item[] items) {
        if (items == null) {
            return null;
        }
        Item[] reversed = new Item[items.length];
        int length = reversed.length;
        for (int i = 0; i < length; i++) {
            reversed[i] = items[length - i - 1];
        }
        return reversed;
    }

    /**
     * Manifest-declared shortcuts sort before all others; ties are broken by ascending rank.
     */
    private static final Comparator<ShortcutEntry> SHORTCUT_COMPARATOR = new Comparator<ShortcutEntry>() {
        @Override
        public int compare(ShortcutEntry c1, ShortcutEntry c2) {
            if (c1.info.isDeclaredInManifest() && !c2.info.isDeclaredInManifest()) {
                return -1;
            } else if (!c1.info.isDeclaredInManifest() && c2.info.isDeclaredInManifest()) {
                return 1;
            } else {
                return Integer.compare(c1.info.getRank(), c2.info.getRank());
            }
        }
    };

    /**
     * Works on the given list in place: it removes the entry matching keyToOmit and sorts what is
     * left.
     */
    private static List<ShortcutEntry> filterShortcuts(List<ShortcutEntry> shortcuts, String keyToOmit) {
        if (keyToOmit != null) {
            for (ShortcutEntry s : shortcuts) {
                if (s.info.getId().equals(keyToOmit)) {
                    // Only the first match is removed, and the loop stops at once so iteration
                    // does not go on over the changed list.
                    shortcuts.remove(s);
                    break;
                }
            }
        }
        Collections.sort(shortcuts, SHORTCUT_COMPARATOR);
        // Four or fewer entries come back as the same sorted list object.
        if (shortcuts.size() <= 4) {
            return shortcuts;
        }
        List<ShortcutEntry> finalSet = new ArrayList<>(4);
        int count = shortcuts.size();
        int numDynamic = 0;
        for (int i = 0; i < count; i++) {
            final ShortcutEntry candidate = shortcuts.get(i);
            final int candidateSize = finalSet.size();
            if (candidateSize < 4) {
                finalSet.add(candidate);
                if (candidate.info.isDynamic()) {
                    numDynamic++;
                }
            } else if (candidate.info.isDynamic() && numDynamic < 2) {
                // Once four entries are chosen, up to two dynamic shortcuts displace entries from
                // the back. Example: sorted M0, M1, M2, M3, D4, D5, where only D4 and D5 are
                // dynamic. D4 raises numDynamic to 1, removes index 3 and gives M0, M1, M2, D4. D5
                // raises it to 2, removes index 2 and gives M0, M1, D4, D5.
                numDynamic++;
                finalSet.remove(candidateSize - numDynamic);
                finalSet.add(candidate);
            }
        }
        return finalSet;
    }

    public static Callable createPopulateTask(final Launcher launcher, final ItemInfo originalinfo, final Handler uiHandler,
            final PopupContainerWithArrow arrowPopup, List<String> ids,
            final List<DeepShortcutView> shortcuts,
            List<NotificationKeyItem> notificationKeys,
            NotificationItemView notificationItem,
            List<PopupItemDescriptor> systemShortcuts,
            final List<View> systemShortcutViews) {
        // The target component and user are read when the task is created; everything else is
        // deferred until the Callable runs.
        ComponentName componentName = originalinfo.getTargetComponent();
        UserHandle user = originalinfo.getUser();
        return () -> populate(notificationItem, notificationKeys, launcher, uiHandler,
                componentName, ids, user, shortcuts, arrowPopup, systemShortcuts,
                systemShortcutViews, originalinfo);
    }

    private static Object populate(NotificationItemView notificationItem, List notificationKeys,
                                   Launcher launcher, Handler uiHandler, ComponentName componentName,
                                   List ids, UserHandle user, List shortcuts,
                                   PopupContainerWithArrow arrowPopup, List systemShortcuts,
                                   List systemShortcutViews, ItemInfo originalinfo) {

        // update notification item view
        if (notificationItem != null) {
            // Notifications are resolved and wrapped here; only applying them to the view is
            // posted to uiHandler.
            Log.i("notification_pop_view", "notification key size:" + notificationKeys.size());
            List<StatusBarNotification> notifications = NotificationKeyResolver.getNotificationsForKeys(notificationKeys);
            List<NotificationInfo> notificationInfos = new ArrayList<NotificationInfo>(notifications.size());
            for (int i = 0; i < notifications.size(); i++) {
                NotificationInfo info = new NotificationInfo(launcher, notifications.get(i));
                notificationInfos.add(info);
            }
            uiHandler.post(new NotificationBinder(notificationItem, notificationInfos));
        }

        // update shortcuts
        DeepShortcutManager deepShortcutManager = DeepShortcutManager.getInstance(launcher);
        List<ShortcutEntry> shortcutEntries = deepShortcutManager.queryShortcuts(
                componentName, ids, user);
        // Leave out the shortcut that the first notification refers to.
        String keyToOmit = notificationKeys.isEmpty() ? null : ((NotificationKeyItem) notificationKeys.get(0)).shortcutId;
        // keyToOmit comes from notificationKeys even when notificationItem is null, so that list
        // must not be null; with no keys it is null and nothing is omitted.
        shortcutEntries = filterShortcuts(shortcutEntries, keyToOmit);
        // Binds as many shortcuts as there are both filtered entries and prepared views; any extra
        // views are not touched here.
        for (int i = 0; i < shortcutEntries.size() && i < shortcuts.size(); i++) {
            ShortcutEntry entry = shortcutEntries.get(i);
            ShortcutInfo shortcutInfo = new ShortcutInfo(entry, launcher);
            // The icon is built before posting, so the binder on the UI thread only applies data
            // that is already prepared.
            shortcutInfo.setIconBitmap(LauncherIcons.createShortcutIcon(entry, launcher, false));
            shortcutInfo.container = -100L;
            shortcutInfo.rank = i;
            // Binding is by position: the i-th filtered entry goes to the i-th DeepShortcutView,
            // with rank set to match.
            uiHandler.post(new ShortcutBinder(arrowPopup, (DeepShortcutView) shortcuts.get(i), shortcutInfo, entry));
        }

        // update system shortcuts
        for (int i = 0; i < systemShortcuts.size(); i++) {
            // systemShortcutViews is indexed in step with systemShortcuts, so it needs at least as
            // many views.
            PopupItemDescriptor sysDesc = (PopupItemDescriptor) systemShortcuts.get(i);
            uiHandler.post(new SystemShortcutBinder(arrowPopup, (View) systemShortcutViews.get(i), sysDesc,
                    launcher, originalinfo));
        }
        // The result carries no data; the caller gets TRUE once every binder has been posted.
        return Boolean.TRUE;
    }

    /**
     * Runs on the UI handler and applies one prepared shortcut to its view, using the popup's
     * launcher.
     */
    static final class ShortcutBinder implements Runnable {
        private final PopupContainerWithArrow arrowPopup;
        private final DeepShortcutView shortcutView;
        private final ShortcutInfo shortcutInfo;
        private final ShortcutEntry entry;

        public ShortcutBinder(PopupContainerWithArrow arrow, DeepShortcutView view,
                ShortcutInfo info, ShortcutEntry entry) {
            arrowPopup = arrow;
            shortcutView = view;
            shortcutInfo = info;
            this.entry = entry;
        }

        public final void run() {
            shortcutView.applyShortcutInfo(shortcutInfo, entry, arrowPopup.launcher);
        }
    }

    /** Updates a system shortcut */
    static final class SystemShortcutBinder implements Runnable {
        private final PopupContainerWithArrow arrowPopup;
        private final View view;
        private final PopupItemDescriptor shortcut;
        private final Launcher launcher;
        private final ItemInfo originalInfo;

        public SystemShortcutBinder(PopupContainerWithArrow arrow, View view,
                PopupItemDescriptor shortcut, Launcher launcher, ItemInfo originalinfo) {
            arrowPopup = arrow;
            this.view = view;
            this.shortcut = shortcut;
            this.launcher = launcher;
            originalInfo = originalinfo;
        }

        /**
         * A DeepShortcutView gets the icon as its icon view background and the label as its text.
         * An ImageView gets the icon as its drawable and the label as its content description. Any
         * other view gets only the tag and click listener.
         */
        public final void run() {
            Context context = view.getContext();
            if (view instanceof DeepShortcutView) {
                DeepShortcutView deepView = (DeepShortcutView) view;
                deepView.getIconView().setBackground(shortcut.getIcon(context));
                deepView.getBubbleText().setText(shortcut.getLabel(context));
            } else if (view instanceof ImageView) {
                ImageView iconView = (ImageView) view;
                iconView.setImageDrawable(shortcut.getIcon(context));
                iconView.setContentDescription(shortcut.getLabel(context));
            }
            view.setTag(shortcut);
            // The click listener comes from the descriptor, built with the launcher and the item
            // the popup was opened for.
            view.setOnClickListener(shortcut.getOnClickListener(launcher, originalInfo));
        }
    }

    /** Updates a notification entry */
    static final class NotificationBinder implements Runnable {
        private NotificationItemView notificationView;
        private List<NotificationInfo> notifications;

        public NotificationBinder(NotificationItemView notificationItem, List<NotificationInfo> notificationInfos) {
            notificationView = notificationItem;
            notifications = notificationInfos;
        }

        /**
         * Hands the whole list of resolved notifications to the view in one call.
         */
        public final void run() {
            notificationView.applyNotificationInfos(notifications);
        }
    }
}
