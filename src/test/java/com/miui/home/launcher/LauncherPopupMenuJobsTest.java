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
import android.view.View;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.launcher.popup.PopupContainerWithArrow;
import com.miui.home.launcher.shortcuts.DeepShortcutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The long-press popup's deep shortcuts, the force-touch menu, widget removal and install progress. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WallpaperShadow.class, LauncherAppsShadow.class}, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherPopupMenuJobsTest {

    @Test
    public void theLongPressPopupListsTheAppsDeepShortcutAndATapStartsIt() {
        Context context = RuntimeEnvironment.getApplication();
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        // The launcher is the default home app, and Contacts publishes a dynamic shortcut.
        shadowOf(launcherApps).setHasShortcutHostPermission(true);
        Intent newContact = new Intent(Intent.ACTION_INSERT, Uri.parse("content://contacts/people"));
        android.content.pm.ShortcutInfo shortcut = new android.content.pm.ShortcutInfo.Builder(contactsApp(context), "new_contact")
                .setActivity(new ComponentName("com.android.contacts", "com.android.contacts.activities.PeopleActivity"))
                .setShortLabel("New contact").setIntent(newContact).build();
        shortcut.addFlags(android.content.pm.ShortcutInfo.FLAG_DYNAMIC);
        shadowOf(launcherApps).addDynamicShortcut(shortcut);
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

    /** The context of the Contacts app, which publishes its shortcuts. */
    private static Context contactsApp(Context context) {
        return new android.content.ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "com.android.contacts";
            }
        };
    }
}
