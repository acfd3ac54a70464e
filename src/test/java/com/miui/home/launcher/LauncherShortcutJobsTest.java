/*
 * Exercises three ways a shortcut reaches the home screen, checking both the view and the stored
 * Favorites row. The first is a pin request delivered to AddItemActivity, the second a legacy
 * create-shortcut result routed through onActivityResult, the third an update broadcast that
 * renames an existing shortcut. find scans every workspace page for a child by title. stored reads
 * a row's itemType and the shortcut_id out of its intent URI, and title reads the row's stored
 * title. pinRequest wraps a binder stub that always reports valid and accepts in the platform's
 * PinItemRequest.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.mi.android.newsflow.activity.WallpaperShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/** Shortcuts that apps put on the home screen: a pinned shortcut, a legacy "create shortcut" result, a rename. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherShortcutJobsTest {
    /**
     * Set by each test before any helper reads it.
     */
    private Launcher launcher;

    @Test
    public void aPinShortcutRequestPutsTheShortcutOnTheHomeScreen() {
        launcher = LauncherStart.startLauncher();
        // Built with the launcher's context, so the shortcut belongs to the launcher's package;
        // its id, compose, is what stored reads back.
        android.content.pm.ShortcutInfo shortcut = new android.content.pm.ShortcutInfo.Builder(launcher, "compose")
                .setShortLabel("Compose")
                .setActivity(new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList"))
                .setIntent(new Intent(Intent.ACTION_SEND).setPackage("com.android.mms"))
                .build();
        // The system hands the launcher the app's request through its confirm-pin activity.
        Intent confirm = new Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT)
                .putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, pinRequest(shortcut));
        // The manifest must resolve the confirm-pin action to AddItemActivity, or the system would
        // hand the request elsewhere.
        assertEquals(AddItemActivity.class.getName(),
                launcher.getPackageManager().resolveActivity(confirm, 0).activityInfo.name);
        AddItemActivity activity = Robolectric.buildActivity(AddItemActivity.class, confirm).setup().get();
        // The activity finishes by itself once it has handled the request.
        assertTrue(activity.isFinishing());

        // The item appears after the activity has finished, so the test waits for it.
        LauncherStart.waitUntil(() -> find("Compose") != null);
        ShortcutInfo info = (ShortcutInfo) find("Compose").getTag();
        // The stored row pairs item type 14 with the shortcut_id compose taken from its intent.
        assertEquals(14, info.itemType);
        assertEquals("14 compose", stored(info.id));
    }

    @Test
    public void aCreateShortcutResultPutsTheShortcutOnTheHomeScreen() {
        launcher = LauncherStart.startLauncher();
        // The system's shortcut picker answers with the app's "create shortcut" activity ...
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT)
                .setComponent(new ComponentName("com.android.contacts", "com.android.contacts.ShortcutPicker"));
        // Request code 7 with the picker's answer; the launcher reacts by starting the chosen
        // component for a result.
        launcher.onActivityResult(7, Activity.RESULT_OK, create);
        // ... which the launcher starts for its result.
        Intent started = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(create.getComponent(), started.getComponent());
        Intent result = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mum")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_CALL, android.net.Uri.parse("tel:123")));
        // Delivers the result to the launcher for exactly the request it started, with the name
        // and the call intent as extras.
        shadowOf(launcher).receiveResult(started, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View mum = find("Mum");
        assertTrue(mum != null);
        // Item type 1 and no shortcut_id in the stored intent, so stored renders null.
        assertEquals("1 null", stored(((ShortcutInfo) mum.getTag()).id));
    }

    @Test
    public void theUpdateShortcutBroadcastRenamesAShortcut() {
        launcher = LauncherStart.startLauncher();
        // The same call intent adds the shortcut and later picks it out in the update broadcast.
        Intent call = new Intent(Intent.ACTION_CALL, android.net.Uri.parse("tel:123"));
        launcher.addShortcutFromIntent(new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mum")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, call));
        // Runs what the add posted, so the new view exists before find looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        long id = ((ShortcutInfo) find("Mum").getTag()).id;

        launcher.sendBroadcast(new Intent("com.android.launcher.action.UPDATE_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, call).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mother"));
        LauncherStart.waitUntil(() -> find("Mother") != null);

        // The same id means the existing row was renamed rather than a new one added.
        assertEquals(id, ((ShortcutInfo) find("Mother").getTag()).id);
        assertEquals("Mother", title(id));
    }

    /** The platform's pin request for the shortcut, as the system makes it: valid, and accepted when asked. */
    private static LauncherApps.PinItemRequest pinRequest(android.content.pm.ShortcutInfo shortcut) {
        // Stub answers: the request is valid and accepted, the shortcut is the one passed in, and
        // there is no widget and no extras.
        IPinItemRequest inner = new IPinItemRequest.Stub() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public boolean accept(Bundle options) {
                return true;
            }

            @Override
            public android.content.pm.ShortcutInfo getShortcutInfo() {
                return shortcut;
            }

            @Override
            public android.appwidget.AppWidgetProviderInfo getAppWidgetProviderInfo() {
                return null;
            }

            @Override
            public Bundle getExtras() {
                return null;
            }
        };
        // PinItemRequest's constructor is not public, so reflection passes it the stub and the int
        // 1.
        return ReflectionHelpers.callConstructor(LauncherApps.PinItemRequest.class,
                ClassParameter.from(IPinItemRequest.class, inner), ClassParameter.from(int.class, 1));
    }

    /** The view of the home-screen item with the title, on any page, or null. */
    private View find(String title) {
        // Pages are searched in order, so the first page holding the title wins.
        for (int p = 0; p < launcher.workspace.getScreenCount(); p++) {
            CellLayout page = launcher.workspace.getCellLayoutAt(p);
            int i = LauncherStart.titles(page).indexOf(title);
            if (i >= 0) {
                return page.getChildAt(i);
            }
        }
        return null;
    }

    /** The stored item type and shortcut id of an item. */
    private String stored(long id) {
        try (Cursor c = launcher.getContentResolver().query(LauncherFilePaths.Favorites.CONTENT_URI,
                new String[]{"itemType", "intent"}, "_id=" + id, null, null)) {
            assertTrue(c.moveToNext());
            String intent = c.getString(1);
            // The intent URI stores extras as S.name=value; pieces. "S.shortcut_id=" has 14
            // characters, so for "…;S.shortcut_id=compose;end" the substring from at + 14 up to
            // the next ';' is "compose".
            int at = intent.indexOf("S.shortcut_id=");
            return c.getInt(0) + " " + (at < 0 ? null : intent.substring(at + 14, intent.indexOf(';', at)));
        }
    }

    /**
     * The stored title of an item, and the test fails when no row has that id.
     */
    private String title(long id) {
        try (Cursor c = launcher.getContentResolver().query(LauncherFilePaths.Favorites.CONTENT_URI,
                new String[]{"title"}, "_id=" + id, null, null)) {
            assertTrue(c.moveToNext());
            return c.getString(0);
        }
    }
}
