/*
 * Drives the launcher through three user flows and checks what each leaves on screen and in
 * storage: a long-press popup that lists a published deep shortcut, a force-touch menu opened by
 * rising touch pressure, and an app widget added from the edit mode's widget list and then dragged
 * onto Remove. Each test starts the launcher with LauncherStart and gives input through Finger or
 * raw MotionEvents. Between steps it advances the main looper by fixed durations, so posted work
 * has run before the asserts read any state. WidgetHostShadow records freed widget ids in a static
 * list, and ForceTouchHardware reports the setting as on. publishNewContactShortcut is called
 * before startLauncher in both tests that use it.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.database.Cursor;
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
import com.miui.home.launcher.widget.WidgetCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The long-press popup's deep shortcuts, the force-touch menu, and removing an app widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WallpaperShadow.class, LauncherAppsShadow.class}, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherPopupMenuJobsTest {

    @Test
    public void theLongPressPopupListsTheAppsDeepShortcutAndATapStartsIt() {
        // The shortcut is published before the launcher starts, and the wait below covers the
        // shortcut map filling after startLauncher returns.
        publishNewContactShortcut();
        Launcher launcher = LauncherStart.startLauncher();
        LauncherStart.waitUntil(() -> !launcher.popupManager.deepShortcutMap.isEmpty());

        CellLayout page = launcher.workspace.getCurrentCellLayout();
        // titles(page) lists the child titles in child order, so its index picks the Contacts icon
        // view.
        View contacts = page.getChildAt(LauncherStart.titles(page).indexOf("Contacts"));
        new Finger(launcher).longPress(contacts);
        // getOpen returns the popup now attached to this launcher, or null when none is open,
        // which the last assert of this test relies on.
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(launcher);
        DeepShortcutView row = (DeepShortcutView) popup.getChildAt(0);
        // The row's tag is set once the shortcut is bound to it, which can happen after the popup
        // shows, so the asserts wait for it.
        LauncherStart.waitUntil(() -> row.getTag() != null);
        // Two children: the one published shortcut row, and the row whose content description is
        // App info.
        assertEquals(2, popup.getChildCount());
        assertEquals("New contact", row.getBubbleText().getText().toString());
        assertEquals("App info", popup.getChildAt(1).getContentDescription().toString());

        // Clearing first makes getNextStartedActivity return the intent this click starts, not one
        // queued during the launcher's start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.performClick();
        // A second of looper time lets the click's posted work run, both the start and the popup
        // closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        // Action and data equal those set on the shortcut in publishNewContactShortcut, which
        // shows that the shortcut's own intent was started.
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
            // 0.1f occurs only as the array's first value, so only the first event is a DOWN and
            // the three that follow are MOVEs at the same point.
            int action = pressure == 0.1f ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // After action and position the arguments are: pressure from the loop, size 1, meta
            // state 0, x and y precision 1, device id 0 and edge flags 0; all events share
            // downTime, so they form one gesture.
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], pressure, 1f, 0, 1f, 1f, 0, 0);
            // Dispatching from the decor view sends each event through the whole view tree, as a
            // real touch would.
            launcher.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
            // 50 ms between events lets handlers posted for one pressure step run before the next
            // event.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A further 300 ms lets the menu finish opening before its visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ViewGroup menu = launcher.findViewById(R.id.force_touch_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            // Only visible rows are collected, so rows the menu holds but hides for this icon do
            // not show up in the compared list.
            if (row.getVisibility() == View.VISIBLE) {
                rows.add(((TextView) row.findViewById(R.id.force_touch_item_title)).getText() + " / "
                        + ((TextView) row.findViewById(R.id.force_touch_item_desc)).getText());
            }
        }
        // Each entry reads title / description; every description is the icon's title, and the
        // third row is the shortcut published earlier.
        assertEquals("[App info / Contacts, Uninstall / Contacts, New contact / Contacts]", rows.toString());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Child 0 is the App info row, per the list checked above.
        menu.getChildAt(0).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Action and data are joined into one string so that a failed assert shows both; the data
        // is the package URI of Contacts.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.android.contacts",
                details.getAction() + " " + details.getDataString());
    }

    @Test
    @Config(shadows = WidgetHostShadow.class)
    public void anAppWidgetDraggedOntoRemoveLeavesThePageAndItsIdIsFreed() {
        // freed is static, so it is emptied before this test adds to it.
        WidgetHostShadow.freed.clear();
        Launcher launcher = LauncherStart.startLauncher();
        AppWidgetManager widgets = AppWidgetManager.getInstance(launcher);
        ((ShadowAppWidgetHost) org.robolectric.shadow.api.Shadow.extract(launcher.sceneHelper)).setAppWidgetIdToAllocate(42);
        // Provider info with component, minimum size, label and an ActivityInfo for its package;
        // it is registered below as installed for the current user.
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.android.gallery3d", "com.android.gallery3d.PhotoWidget");
        provider.minWidth = 200;
        provider.minHeight = 100;
        provider.label = "Photo";
        provider.providerInfo = new ActivityInfo();
        provider.providerInfo.packageName = "com.android.gallery3d";
        provider.providerInfo.name = provider.provider.getClassName();
        provider.providerInfo.applicationInfo = new ApplicationInfo();
        provider.providerInfo.applicationInfo.packageName = "com.android.gallery3d";
        provider.providerInfo.nonLocalizedLabel = "Photo";
        shadowOf(widgets).addInstalledProvidersForProfile(android.os.Process.myUserHandle(), provider);
        // The current user is set running and unlocked before the launcher asks for widget
        // providers.
        shadowOf((android.os.UserManager) launcher.getSystemService(Context.USER_SERVICE)).setUserState(
                android.os.Process.myUserHandle(), org.robolectric.shadows.ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        // The widget is added from the edit mode's widget list, and the user lets the launcher bind it.
        new Finger(launcher).longPress(launcher.workspace.getCurrentCellLayout());
        // A click on editing-entry thumbnail 1, then two seconds of looper time, brings up the
        // widget list searched next.
        launcher.editingEntryThumbnail.getScreen(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        widgetCell(launcher.widgetThumbnailContainer.widgetListView, "Photo").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // peek leaves the request queued; its extra carries the id the host allocated, 42 per the
        // setting above, and -1 stands for a missing extra.
        Intent bind = shadowOf(launcher).peekNextStartedActivityForResult().intent;
        int appWidgetId = bind.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // The shadow manager marks the id as bound to the provider before the result arrives, as
        // the system does once the user agrees.
        shadowOf(widgets).addBoundWidget(appWidgetId, provider);
        // RESULT_OK with the same id goes to the launcher's onActivityResult for the bind request,
        // which lets the widget be added.
        shadowOf(launcher).receiveResult(bind, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CellLayout page = launcher.workspace.getCurrentCellLayout();
        // The page's last child is taken as the widget just added, and its tag's id is checked
        // against 42.
        View widget = page.getChildAt(page.getChildCount() - 1);
        assertEquals(42, ((AppWidgetItem) widget.getTag()).appWidgetId);

        // Back closes the widget list, Back again the edit mode; the widget is long-pressed and dragged onto Remove.
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Finger finger = new Finger(launcher);
        finger.press(widget);
        // The first move, 100 px below the widget's center, takes the dragged widget off its press
        // point; the second brings it over the delete drop target.
        finger.moveTo(new int[]{Finger.center(widget)[0], Finger.center(widget)[1] + 100});
        finger.moveTo(Finger.center(launcher.dropTargetBar.getDeleteDropTarget()));
        finger.release();

        // A null parent means the view has left its page.
        assertNull(widget.getParent());
        // Exactly one id was freed, the allocated 42, through WidgetHostShadow.deleteAppWidgetId.
        assertEquals(Collections.singletonList(42), WidgetHostShadow.freed);
        // No row of itemType 4 is left in the favorites table after the removal.
        try (Cursor c = launcher.getContentResolver().query(LauncherFilePaths.Favorites.CONTENT_URI,
                new String[]{"_id"}, "itemType=4", null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    // Depth-first search of the view tree for the first WidgetCell whose title text equals title,
    // or null when none matches.
    private static View widgetCell(View view, String title) {
        // contentEquals compares characters with any CharSequence, so a styled title text still
        // matches.
        if (view instanceof WidgetCell && title.contentEquals(((WidgetCell) view).title.getText())) {
            return view;
        }
        // The loop condition also checks instanceof, so a leaf view never enters the loop and the
        // method returns null for it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = widgetCell(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The widget ids that the system freed (Robolectric 4.18.1 hands the call to a widget service it lacks). */
    @Implements(AppWidgetHost.class)
    public static class WidgetHostShadow extends ShadowAppWidgetHost {
        static final List<Integer> freed = new ArrayList<>();

        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            // The id is only recorded and nothing is passed on, so the test checks the call
            // through the list's contents.
            freed.add(appWidgetId);
        }
    }

    /** A device with force-touch hardware, switched on (the host ROM's setting). */
    @Implements(className = "android.provider.MiuiSettings$ForceTouch")
    public static class ForceTouchHardware {
        @Implementation
        public static boolean isEnabled(Context context) {
            // Always true, so every check the launcher makes in a test using this shadow finds
            // force touch enabled.
            return true;
        }
    }

    /** The launcher is the default home app, and Contacts publishes a dynamic shortcut "New contact". */
    private static void publishNewContactShortcut() {
        Context context = RuntimeEnvironment.getApplication();
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        // The launcher can query other apps' shortcuts only while it holds shortcut host
        // permission, which the shadow grants here.
        shadowOf(launcherApps).setHasShortcutHostPermission(true);
        // The Builder takes the shortcut's package from this context, so the wrapper makes
        // com.android.contacts its owner rather than the test app.
        Context contactsApp = new android.content.ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "com.android.contacts";
            }
        };
        // The short label is the text both tests read back; the intent is what the popup row's
        // click is checked to start.
        android.content.pm.ShortcutInfo shortcut = new android.content.pm.ShortcutInfo.Builder(contactsApp, "new_contact")
                .setActivity(new ComponentName("com.android.contacts", "com.android.contacts.activities.PeopleActivity"))
                .setShortLabel("New contact").setIntent(new Intent(Intent.ACTION_INSERT, Uri.parse("content://contacts/people"))).build();
        // The dynamic flag makes the shortcut's info match the way addDynamicShortcut publishes
        // it.
        shortcut.addFlags(android.content.pm.ShortcutInfo.FLAG_DYNAMIC);
        shadowOf(launcherApps).addDynamicShortcut(shortcut);
    }
}
