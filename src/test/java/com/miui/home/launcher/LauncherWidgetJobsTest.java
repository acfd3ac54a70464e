/*
 * A made-up app widget provider is added through the edit mode's widget list, with the test acting
 * for the system in the bind step. The provider is registered with the shadow AppWidgetManager,
 * and the user is marked unlocked. A long press then enters edit mode and the widget list is
 * opened. Tapping "Photo" must request a bind. The test reads the widget id from that request,
 * binds the provider to it in the shadow and returns RESULT_OK to the launcher. Then the host view
 * must appear on the current page and a matching row must be stored. The launcher field is shared
 * with the helpers, so it must be set before they run.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.launcher.widget.WidgetCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The widget list of the edit mode, and adding an app widget from it through the bind and configure steps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherWidgetJobsTest {
    private Launcher launcher;

    @Test
    public void anAppWidgetTappedInTheWidgetListIsBoundAndShowsOnThePage() {
        launcher = LauncherStart.startLauncher();
        // The label "Photo" is the title the widget list shows for this provider, checked by the
        // list assertion below.
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.android.gallery3d", "com.android.gallery3d.PhotoWidget");
        provider.minWidth = 200;
        provider.minHeight = 100;
        provider.label = "Photo";
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = "com.android.gallery3d";
        receiver.name = provider.provider.getClassName();
        receiver.applicationInfo = new ApplicationInfo();
        receiver.applicationInfo.packageName = "com.android.gallery3d";
        receiver.nonLocalizedLabel = "Photo";
        provider.providerInfo = receiver;
        // The provider is registered for the current user, whose profile the launcher's list of
        // installed providers is read from.
        shadowOf(AppWidgetManager.getInstance(launcher)).addInstalledProvidersForProfile(android.os.Process.myUserHandle(), provider);
        // The phone has been unlocked since it started.
        shadowOf((android.os.UserManager) launcher.getSystemService(android.content.Context.USER_SERVICE)).setUserState(android.os.Process.myUserHandle(), org.robolectric.shadows.ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);

        longPressEmptySpot();
        // The edit mode's second entry opens the widget list: the launcher row, the gadgets, the app widgets.
        launcher.editingEntryThumbnail.getScreen(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, launcher.widgetThumbnailContainer.getVisibility());
        // The titles are compared as a whole list, in layout order, because "Clock" appears twice
        // and a set would hide that.
        assertEquals("[Clean, Search, Clock, Clock, Lock screen, Photo]", cells().toString());
        LauncherGadgetJobsTest.cell(launcher, "Photo").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Peek leaves the request on the shadow's list; only its intent and request code are
        // needed here.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(launcher).peekNextStartedActivityForResult();
        // The launcher asks the user to let it bind the widget; the user allows it, and the system binds it.
        assertEquals("android.appwidget.action.APPWIDGET_BIND 1004", started.intent.getAction() + " " + started.requestCode);
        // -1 is returned when the request carries no id, and then nothing matching is bound below.
        int appWidgetId = started.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // The provider is bound to the id before the result comes back, so the launcher finds a
        // bound widget when it handles RESULT_OK.
        shadowOf(AppWidgetManager.getInstance(launcher)).addBoundWidget(appWidgetId, provider);
        shadowOf(launcher).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The widget shows on the page, and is stored with its id.
        CellLayout page = launcher.workspace.getCurrentCellLayout();
        // The new widget is taken to be the page's last child, since it was added after the page's
        // icons.
        View widget = page.getChildAt(page.getChildCount() - 1);
        assertTrue(widget instanceof LauncherAppWidgetHostView);
        assertEquals(appWidgetId, ((AppWidgetItem) widget.getTag()).appWidgetId);
        assertEquals(provider.provider, ((LauncherAppWidgetHostView) widget).getAppWidgetInfo().provider);
        try (Cursor c = launcher.getContentResolver().query(LauncherFilePaths.Favorites.CONTENT_URI,
                new String[]{"appWidgetId", "screen", "container"}, "itemType=4", null, null)) {
            // Only the first stored row with that item type is read, and at least one must exist.
            assertTrue(c.moveToNext());
            assertEquals(appWidgetId + "@" + page.getScreenId() + " in -100", c.getInt(0) + "@" + c.getLong(1) + " in " + c.getLong(2));
        }
    }

    /**
     * The widget cells can sit at any depth in the list view, so the whole tree is walked.
     */
    private List<String> cells() {
        List<String> titles = new ArrayList<>();
        collect(launcher.widgetThumbnailContainer.widgetListView, titles);
        return titles;
    }

    /**
     * Depth-first, in child order: a WidgetCell adds its title and is not searched further, and
     * any other ViewGroup is searched child by child.
     */
    private static void collect(View view, List<String> titles) {
        if (view instanceof WidgetCell) {
            titles.add(String.valueOf(((WidgetCell) view).title.getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    /**
     * The state is asserted here so a failed long press stops the test at once, before the
     * widget-list steps.
     */
    private void longPressEmptySpot() {
        new Finger(launcher).longPress(launcher.workspace.getCurrentCellLayout());
        assertEquals(8, launcher.currentPageState);
    }
}
