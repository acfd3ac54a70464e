/*
 * Drives the launcher's notification listener by hand and checks the badge text on a page icon, a
 * hotseat icon and a folder. The launcher is started first. The listener service is then created
 * and told it is connected, and only after that are notifications posted and removed. Badges are
 * read from icon views that are found by their title on the first page and in the hotseat. The
 * expected counts show that a notification with number 0 counts as one and a notification with a
 * non-zero number counts as that number.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.launcher.notification.NotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Notification badges: the count of an app's notifications on its icon (on a page or in the hotseat), summed on its folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherBadgeJobsTest {

    @Test
    public void notificationsShowTheirCountOnTheIconAndTheSumOnTheFolder() {
        Launcher launcher = LauncherStart.startLauncher();
        // The system binds the listener once notification access is granted, and passes on what is posted.
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onListenerConnected();
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        // Relies on titles() listing the page's children in the same order as getChildAt, because
        // the index of a title is used as the child index.
        ItemIcon gallery = (ItemIcon) page.getChildAt(LauncherStart.titles(page).indexOf("Gallery"));
        FolderIcon tools = (FolderIcon) page.getChildAt(LauncherStart.titles(page).indexOf("Tools"));
        ItemIcon messages = (ItemIcon) launcher.hotSeats.getChildAt(LauncherStart.titles(launcher.hotSeats).indexOf("Messages"));
        // Before any post the badge text is null, not "0".
        assertNull(gallery.getMessage());

        listener.onNotificationPosted(notification("com.android.mms", 5, 0));
        listener.onNotificationPosted(notification("com.android.gallery3d", 1, 0));
        listener.onNotificationPosted(notification("com.android.gallery3d", 2, 0));
        listener.onNotificationPosted(notification("com.android.calendar", 3, 0));
        // This notification carries number 3, so it counts as three. Every other notification here
        // has number 0 and counts as one.
        listener.onNotificationPosted(notification("com.android.deskclock", 4, 3));
        // Worked sum for the folder: calendar's 1 plus the clock's 3 gives "4". Waiting on the
        // folder gives the posted updates time to reach the views before the single-icon badges
        // are read.
        LauncherStart.waitUntil(() -> "4".equals(tools.getMessage()));

        // Two gallery notifications give "2", and the single mms notification gives "1" on the
        // hotseat's Messages icon.
        assertEquals("2", gallery.getMessage());
        assertEquals("1", messages.getMessage());
        // The notifications removed here are built again with the same package and id as the
        // posted ones, so they have the same key.
        listener.onNotificationRemoved(notification("com.android.gallery3d", 1, 0));
        listener.onNotificationRemoved(notification("com.android.gallery3d", 2, 0));
        listener.onNotificationRemoved(notification("com.android.deskclock", 4, 3));
        // These asserts follow the removals with no wait. The gallery badge goes back to null, and
        // the folder falls to calendar's 1 once the clock's 3 is gone.
        assertNull(gallery.getMessage());
        assertEquals("1", tools.getMessage());
    }

    /** A notification of the app with a title, as the status bar holds it; number is what it counts for. */
    private static StatusBarNotification notification(String packageName, int id, int number) {
        // The title differs for each id. The tag is null and the uid is 10000 plus the id, so two
        // calls with the same package and id build notifications with equal keys.
        Notification notification = new Notification();
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, "News " + id);
        notification.number = number;
        return new StatusBarNotification(packageName, packageName, id, null, 10000 + id, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
