package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.R;
import com.miui.home.launcher.notification.NotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Notification badges: the count of an app's notifications on its icon (on a page or in the hotseat), summed on its
 * folder; and the tip that asks for notification access from a hotseat icon.
 */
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
        ItemIcon gallery = (ItemIcon) page.getChildAt(LauncherStart.titles(page).indexOf("Gallery"));
        FolderIcon tools = (FolderIcon) page.getChildAt(LauncherStart.titles(page).indexOf("Tools"));
        ItemIcon messages = (ItemIcon) launcher.hotSeats.getChildAt(LauncherStart.titles(launcher.hotSeats).indexOf("Messages"));
        assertNull(gallery.getMessage());

        listener.onNotificationPosted(notification("com.android.mms", 5, 0));
        listener.onNotificationPosted(notification("com.android.gallery3d", 1, 0));
        listener.onNotificationPosted(notification("com.android.gallery3d", 2, 0));
        listener.onNotificationPosted(notification("com.android.calendar", 3, 0));
        listener.onNotificationPosted(notification("com.android.deskclock", 4, 3));
        LauncherStart.waitUntil(() -> "4".equals(tools.getMessage()));

        assertEquals("2", gallery.getMessage());
        assertEquals("1", messages.getMessage());
        listener.onNotificationRemoved(notification("com.android.gallery3d", 1, 0));
        listener.onNotificationRemoved(notification("com.android.gallery3d", 2, 0));
        listener.onNotificationRemoved(notification("com.android.deskclock", 4, 3));
        assertNull(gallery.getMessage());
        assertEquals("1", tools.getMessage());
    }

    @Test
    public void tapOnTheTippedIconAsksForNotificationAccessOnce() {
        Launcher launcher = LauncherStart.startLauncher();
        ItemIcon phone = (ItemIcon) launcher.hotSeats.getChildAt(LauncherStart.titles(launcher.hotSeats).indexOf("Phone"));
        assertEquals("1", phone.getMessage());
        // What the start itself opened (its permission requests) is not the tap's.
        shadowOf(launcher).clearNextStartedActivities();

        Finger.tap(launcher, Finger.center(phone));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(launcher.getString(R.string.apply_for_permission), ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertNull(phone.getMessage());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(launcher).getNextStartedActivity().getAction());
        // Back from the settings without granting access.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(launcher);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(launcher);
        assertEquals(launcher.getString(R.string.set_notification_access_failed), ShadowToast.getTextOfLatestToast());

        launcher = LauncherStart.startLauncher();
        phone = (ItemIcon) launcher.hotSeats.getChildAt(LauncherStart.titles(launcher.hotSeats).indexOf("Phone"));
        assertNull(phone.getMessage());
    }

    /** A notification of the app with a title, as the status bar holds it; number is what it counts for. */
    private static StatusBarNotification notification(String packageName, int id, int number) {
        Notification notification = new Notification();
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, "News " + id);
        notification.number = number;
        return new StatusBarNotification(packageName, packageName, id, null, 10000 + id, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
