package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.R;
import com.miui.home.launcher.popup.PopupContainerWithArrow;
import com.miui.home.launcher.shortcuts.DeepShortcutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The long-press popup's deep shortcuts, the force-touch menu, widget removal and install progress. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WallpaperShadow.class, LauncherAppsShadow.class}, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherPopupMenuJobsTest {

    @Test
    public void theLongPressPopupListsTheAppsDeepShortcutAndATapStartsIt() {
        publishNewContactShortcut();
        Launcher launcher = LauncherStart.startLauncher();
        LauncherStart.waitUntil(() -> !launcher.popupManager.deepShortcutMap.isEmpty());

        CellLayout page = launcher.workspace.getCurrentCellLayout();
        View contacts = page.getChildAt(LauncherStart.titles(page).indexOf("Contacts"));
        new Finger(launcher).longPress(contacts);
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(launcher);
        DeepShortcutView row = (DeepShortcutView) popup.getChildAt(0);
        LauncherStart.waitUntil(() -> row.getTag() != null);
        assertEquals(2, popup.getChildCount());
        assertEquals("New contact", row.getBubbleText().getText().toString());
        assertEquals("App info", popup.getChildAt(1).getContentDescription().toString());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        assertEquals("content://contacts/people", started.getDataString());
        assertNull(PopupContainerWithArrow.getOpen(launcher));
    }

    @Test
    @Config(shadows = ForceTouchHardware.class)
    public void aHardPressOnAnIconShowsTheForceTouchMenuAndItsAppInfoRowOpensTheAppDetails() {
        publishNewContactShortcut();
        Launcher launcher = LauncherStart.startLauncher();
        CellLayout page = launcher.workspace.getCurrentCellLayout();
        View contacts = page.getChildAt(LauncherStart.titles(page).indexOf("Contacts"));
        int[] at = Finger.center(contacts);
        long downTime = SystemClock.uptimeMillis();
        // The finger goes down lightly, then presses harder without moving: past the start pressure the icon
        // is picked up, past the menu pressure the menu opens.
        for (float pressure : new float[]{0.1f, 0.5f, 0.5f, 0.8f}) {
            int action = pressure == 0.1f ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], pressure, 1f, 0, 1f, 1f, 0, 0);
            launcher.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ViewGroup menu = launcher.findViewById(R.id.force_touch_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE) {
                rows.add(((TextView) row.findViewById(R.id.force_touch_item_title)).getText() + " / "
                        + ((TextView) row.findViewById(R.id.force_touch_item_desc)).getText());
            }
        }
        assertEquals("[App info / Contacts, Uninstall / Contacts, New contact / Contacts]", rows.toString());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        menu.getChildAt(0).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.android.contacts",
                details.getAction() + " " + details.getDataString());
    }

    /** A device with force-touch hardware, switched on (the host ROM's setting). */
    @Implements(className = "android.provider.MiuiSettings$ForceTouch")
    public static class ForceTouchHardware {
        @Implementation
        public static boolean isEnabled(Context context) {
            return true;
        }
    }

    /** The launcher is the default home app, and Contacts publishes a dynamic shortcut "New contact". */
    private static void publishNewContactShortcut() {
        Context context = RuntimeEnvironment.getApplication();
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        shadowOf(launcherApps).setHasShortcutHostPermission(true);
        Context contactsApp = new android.content.ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "com.android.contacts";
            }
        };
        android.content.pm.ShortcutInfo shortcut = new android.content.pm.ShortcutInfo.Builder(contactsApp, "new_contact")
                .setActivity(new ComponentName("com.android.contacts", "com.android.contacts.activities.PeopleActivity"))
                .setShortLabel("New contact").setIntent(new Intent(Intent.ACTION_INSERT, Uri.parse("content://contacts/people"))).build();
        shortcut.addFlags(android.content.pm.ShortcutInfo.FLAG_DYNAMIC);
        shadowOf(launcherApps).addDynamicShortcut(shortcut);
    }
}
