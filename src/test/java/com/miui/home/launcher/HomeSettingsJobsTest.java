/*
 * Walks the launcher's settings screen through real touches and clicks on a Robolectric launcher.
 * The helpers enter edit mode by a long press on an empty spot, open the edit menu and swipe the
 * drawer open. They also build the HomeSettingsActivity from the intent the launcher started and
 * tap preference rows by key. Tests then check effects on both sides: the intents the settings
 * start, the jobs they schedule, the dialogs they show and the state the launcher's views take
 * afterwards. Most steps idle the main looper, often for a set time, so posted work and animations
 * have run before the next assertion reads state.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.R;
import com.miui.home.settings.HomeSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The launcher's settings screen, opened the ways the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSettingsJobsTest {

    /** Long-presses the middle of the current page (no icon there) so the launcher enters edit mode. */
    static void enterEditMode(Launcher launcher) {
        CellLayout page = launcher.workspace.getCurrentCellLayout();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        float x = at[0] + page.getWidth() / 2f;
        float y = at[1] + page.getHeight() / 2f;
        View window = launcher.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger stays down for 600 ms of looper time before the up, so the long press fires
        // while it is held; an earlier up would make a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // A second of idle lets the edit-mode transition finish before the caller looks for the
        // entry thumbnails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Enters edit mode and taps the "settings" entry under the pages, which shows the edit-mode menu. */
    static LauncherMenu openEditMenu(Launcher launcher) {
        enterEditMode(launcher);
        // performClick runs the entry's click handler directly, with no touch events; the second
        // of idle lets the menu come in before its visibility is checked.
        launcher.editingEntryThumbnail.findViewWithTag(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LauncherMenu menu = launcher.findViewById(R.id.menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        return menu;
    }

    @Test
    public void moreInTheEditMenuOpensTheSettings() {
        Launcher launcher = LauncherStart.startLauncher();
        LauncherMenu menu = openEditMenu(launcher);
        menu.findViewById(R.id.menu_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeSettingsActivity.class.getName(), started.getComponent().getClassName());

        // setup() takes the activity through create, start and resume with the intent the launcher
        // started.
        HomeSettingsActivity settings = Robolectric.buildActivity(HomeSettingsActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // findPreference searches the whole preference tree of the fragment hosted in
        // activity_content, so both keys may sit at any depth.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.activity_content);
        assertNotNull(fragment.findPreference("home_screen_settings"));
        assertNotNull(fragment.findPreference("icon_pack_pref"));
    }

    @Test
    public void theDrawersSettingsButtonOpensTheSettings() {
        Launcher launcher = LauncherStart.startLauncher();
        View window = openDrawer(launcher);

        View button = window.findViewById(R.id.all_apps_category_setting_btn);
        // The category button is used when it exists and is on screen; otherwise the plain
        // settings button is used, and whichever is picked must be showing.
        if (button == null || !button.isShown()) {
            button = window.findViewById(R.id.all_apps_setting_btn);
        }
        assertTrue(button.isShown());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeSettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void lockingTheLayoutInHomeScreenSettingsStopsIconsFromMoving() {
        Launcher launcher = LauncherStart.startLauncher();
        HomeSettingsActivity settings = openSettingsFromEditMenu(launcher);
        tapPreference(settings, "home_screen_settings");
        // The lock row is reached through the home screen settings row, so the two taps must come
        // in this order.
        tapPreference(settings, "lock_screen_cells_pref");
        settings.finish();
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A long press on Contacts now says the layout is locked and starts no drag.
        View contacts = launcher.workspace.getCurrentCellLayout().getChildAt(
                LauncherStart.titles(launcher.workspace.getCurrentCellLayout()).indexOf("Contacts"));
        int[] at = new int[2];
        contacts.getLocationInWindow(at);
        float x = at[0] + contacts.getWidth() / 2f;
        float y = at[1] + contacts.getHeight() / 2f;
        View window = launcher.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The checks run while the finger is still down: the long-press time has passed, so the
        // locked layout has already shown its toast and started no drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(launcher.dragController.isDragging());
        assertEquals(launcher.getString(R.string.pref_lock_screen_cells), ShadowToast.getTextOfLatestToast());
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the up, the icon's x is the same as before the press, so it did not move.
        assertEquals(at[0], location(contacts)[0]);
    }

    @Test
    public void theSettingsShortcutIsOfferedAndAnswered() {
        LauncherStart.startLauncher();
        // A launcher listing shortcuts finds the settings among the apps that answer CREATE_SHORTCUT.
        Intent ask = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        android.content.pm.ResolveInfo found = null;
        for (android.content.pm.ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(ask, 0)) {
            // The loop keeps the last match, so found stays null only if no CREATE_SHORTCUT
            // activity has this class name.
            if (HomeSettingsActivity.class.getName().equals(info.activityInfo.name)) {
                found = info;
            }
        }
        assertNotNull(found);
        ask.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        HomeSettingsActivity settings = Robolectric.buildActivity(HomeSettingsActivity.class, ask).setup().get();
        // Answering CREATE_SHORTCUT, the activity finishes during setup and leaves a result; -1 is
        // Activity.RESULT_OK.
        assertTrue(settings.isFinishing());
        assertEquals(-1, shadowOf(settings).getResultCode());
        Intent shortcut = shadowOf(settings).getResultIntent();
        assertEquals(settings.getString(R.string.poco_settings_title), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut's target intent points back at the settings activity itself.
        assertEquals(HomeSettingsActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void switchingGroupModeInManageGroupsSchedulesTheWeeklyCategoryUpdate() {
        Launcher launcher = LauncherStart.startLauncher();
        HomeSettingsActivity settings = openSettingsFromEditMenu(launcher);
        tapPreference(settings, "manager_group_settings");
        View groupSwitch = settings.findViewById(R.id.enable_group_check_box);
        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) launcher.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);

        // Two clicks toggle the switch: after the first, job 2 is not pending; after the second,
        // it is, and it runs AppCategoryInfoUpdateService every seven days.
        groupSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, jobs.getPendingJob(2));
        groupSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.job.JobInfo job = jobs.getPendingJob(2);
        assertEquals("com.miui.home.launcher.data.apps.AppCategoryInfoUpdateService", job.getService().getClassName());
        assertEquals(Duration.ofDays(7).toMillis(), job.getIntervalMillis());
    }

    @Test
    public void aMoreTransparentDrawerBackgroundChosenInSettingsShowsInTheDrawer() {
        Launcher launcher = LauncherStart.startLauncher();
        HomeSettingsActivity settings = openSettingsFromDrawer(launcher);
        // Before the change the drawer reports itself opaque.
        assertTrue(launcher.allAppsContainer.isOpaque);
        tapPreference(settings, "drawer_background");
        // The screen is drawn as a device draws it: the transparency scale shows without labels.
        View decor = settings.getWindow().getDecorView();
        // Drawing the whole decor onto an ARGB_8888 bitmap the size of the window runs a real draw
        // pass before the scale is touched.
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // The finger taps the right end of the transparency scale (the most transparent level), then OK.
        View scale = settings.findViewById(R.id.transparency_selector);
        // x is the last point inside the right padding, which is the scale's right end; y is its
        // vertical middle.
        float x = scale.getWidth() - scale.getPaddingRight();
        float y = scale.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        scale.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at one point make a tap, dispatched to the scale view itself
        // rather than through the window.
        scale.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(settings.isFinishing());
        // After OK and a second of idle, the drawer is no longer opaque and its background colour
        // has alpha 0.
        assertFalse(launcher.allAppsContainer.isOpaque);
        assertEquals(0, android.graphics.Color.alpha(launcher.allAppsTransition.backgroundColor));
    }

    /** A finger swipes up over the home screen: the drawer follows it and opens. */
    public static View openDrawer(Launcher launcher) {
        // A load still running on the loader's thread would rebind the pages under the finger: the swipe waits for it.
        LauncherStart.waitUntil(() -> launcher.model.isReady());
        View window = launcher.getWindow().getDecorView();
        CellLayout page = launcher.workspace.getCurrentCellLayout();
        int[] at = location(page);
        float x = at[0] + page.getWidth() / 2f;
        // The swipe starts at 80% of the page height, in the lower part of the current page.
        float y = at[1] + page.getHeight() * 0.8f;
        // Animators advance with the clock, frame by frame, as on a device: an animation that starts under the finger
        // (the drawer's discovery bounce, which the default-launcher check posts from another thread) would else
        // finish in one idle and carry the clock past the long-press time.
        ShadowChoreographer.setPaused(true);
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 60 px each, with 10 ms of looper time before each, take the finger 600 px
        // up; the up lands on the last move's point.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - 600, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Frames run on their own again once the finger is up and the drawer has had a second to
        // open.
        ShadowChoreographer.setPaused(false);
        assertTrue(launcher.isAllAppsVisible());
        return window;
    }

    /** Opens the drawer and taps its settings button; returns the settings screen that starts. */
    /** The settings screen as the edit menu's More opens it. */
    static HomeSettingsActivity openSettingsFromEditMenu(Launcher launcher) {
        // Same route as moreInTheEditMenuOpensTheSettings without its checks. The intent the More
        // click started becomes the settings activity, which is idled once more so its fragment is
        // in place.
        openEditMenu(launcher).findViewById(R.id.menu_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HomeSettingsActivity settings = Robolectric.buildActivity(HomeSettingsActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /**
     * Opens the drawer, taps whichever settings button shows (as
     * theDrawersSettingsButtonOpensTheSettings does) and builds the settings activity from the
     * intent that tap started.
     */
    public static HomeSettingsActivity openSettingsFromDrawer(Launcher launcher) {
        View window = openDrawer(launcher);
        View button = window.findViewById(R.id.all_apps_category_setting_btn);
        if (button == null || !button.isShown()) {
            button = window.findViewById(R.id.all_apps_setting_btn);
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HomeSettingsActivity settings = Robolectric.buildActivity(HomeSettingsActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void systemSettingsOpensTheDevicesSettingsInANewTask() {
        HomeSettingsActivity settings = openSettingsFromDrawer(LauncherStart.startLauncher());
        tapPreference(settings, "system_settings");
        // This start is read from the application's record of starts rather than from the settings
        // activity's.
        Intent started = shadowOf(settings.getApplication()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_SETTINGS, started.getAction());
        // The flag is tested as a bit, so other flags on the intent do not affect the check.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void tapToLockInstantlyAsksForTheDeviceAdminOfTheLockReceiver() {
        HomeSettingsActivity settings = openSettingsFromDrawer(LauncherStart.startLauncher());
        tapPreference(settings, "gesture_control_tap");
        android.app.Dialog modes = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView list = modes.findViewById(R.id.list);
        // The latest dialog is the mode chooser; its list must hold exactly three modes.
        assertEquals(3, list.getAdapter().getCount());
        // getView builds a fresh row for position 1 and clicks it, so the row's own click handler
        // runs, not the list's item click.
        list.getAdapter().getView(1, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, started.getAction());
        // The device-admin request must name LockReceiver as the admin component, and the chooser
        // must have closed.
        android.content.ComponentName admin = started.getParcelableExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(com.miui.home.launcher.gadget.LockReceiver.class.getName(), admin.getClassName());
        assertFalse(modes.isShowing());
    }

    @Test
    public void aboutsPrivacyPolicyOpensTheOfflinePolicyPageInTheWebView() {
        HomeSettingsActivity settings = openSettingsFromDrawer(LauncherStart.startLauncher());
        // No network: the policy comes from the app's own pages.
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) settings.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection; the privacy row then
        // points to the page bundled in the app's assets.
        shadowOf(network).setActiveNetworkInfo(null);
        tapPreference(settings, "about");
        android.support.v7.widget.RecyclerView rows = settings.findViewById(R.id.about_settings_list);
        // The idle lets the RecyclerView lay out its rows before the first child is read.
        shadowOf(Looper.getMainLooper()).idle();
        View privacy = rows.getChildAt(0);
        assertEquals(settings.getString(R.string.privacy_policy), ((android.widget.TextView) privacy).getText().toString());
        privacy.performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("file:///android_asset/protocol_file/privacy.html", started.getStringExtra("extra_url"));
        assertEquals(settings.getString(R.string.privacy_policy), started.getStringExtra("extra_title"));
    }

    @Test
    public void aBadgeStyleChosenWithoutNotificationAccessAsksForTheAccess() {
        HomeSettingsActivity settings = openSettingsFromDrawer(LauncherStart.startLauncher());
        tapPreference(settings, "notification_badges");
        android.app.Dialog styles = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView list = styles.findViewById(R.id.list);
        // Position 1 of the style list is the number badge, which is checked by its label before
        // the click.
        View number = list.getAdapter().getView(1, null, list);
        assertEquals(settings.getString(R.string.number_badge), ((android.widget.TextView) number.findViewById(R.id.text)).getText().toString());
        number.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without notification access the choice opens the listener settings, yet the chosen mode
        // is still stored as 1 and the dialog closes.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
        assertEquals(1, com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.getNotificationBadgeMode());
        assertFalse(styles.isShowing());
    }

    @Test
    public void turningOnTheColourFilterInDrawerSettingsShowsTheColourBarInTheDrawer() {
        Launcher launcher = LauncherStart.startLauncher();
        HomeSettingsActivity settings = openSettingsFromDrawer(launcher);
        com.miui.home.launcher.search.SearchBarContainerView searchBar = launcher.allAppsContainer.searchBarContainer;
        // The search bar tag records whether the colour bar shows; it starts as FALSE.
        assertEquals(Boolean.FALSE, searchBar.getTag(R.id.search_bar_show_color_filter));
        tapPreference(settings, "drawer_settings");
        tapPreference(settings, "color_pref");
        // The settings are finished and the looper idled for a second so the launcher picks up the
        // change before the checks.
        settings.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(searchBar.colorFilterSwitchOn);
        assertEquals(Boolean.TRUE, searchBar.getTag(R.id.search_bar_show_color_filter));
    }

    /**
     * Top-left corner of the view in window coordinates.
     */
    private static int[] location(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    /** Taps the row of the preference with this key on the settings screen showing now. */
    public static void tapPreference(HomeSettingsActivity settings, String key) {
        // Only the fragment showing now is searched, so a key on a nested page needs a tap on its
        // parent row first.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.activity_content);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The adapter position becomes a child index by subtracting the first visible
                // position, so the row must be laid out on screen; performItemClick then runs the
                // list's item-click path as a tap would.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, adapter.getItemId(i));
                // 500 ms of idle lets the page or dialog the tap opens come up before the caller
                // goes on.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return;
            }
        }
        // When no row has this key, the test fails here and names the key.
        throw new AssertionError(key + " not on the screen");
    }
}
