/*
 * Starts the launcher through LauncherStart in a fresh simulated process and drives the app drawer
 * with touch events sent to the decor view. The tests cover turning hidden apps on and off behind
 * a lock pattern, default and user-made category tabs surviving a new start, and the haptic tick
 * of the letter index. Helpers here synthesise swipes, pattern strokes and long presses. Other
 * helpers read back from the view tree the tab titles, the apps a page shows or a folder's
 * contents. The main looper is advanced with idle between steps, while LauncherStart.waitUntil
 * covers work finished on other threads.
 */
package com.miui.home.launcher.allapps;

import static com.miui.home.launcher.allapps.AllAppsJobsTest.A_TO_Z;
import static com.miui.home.launcher.allapps.AllAppsJobsTest.idle;
import static com.miui.home.launcher.allapps.AllAppsJobsTest.shownApps;
import static com.miui.home.launcher.allapps.AllAppsJobsTest.swipeUp;
import static com.miui.home.launcher.allapps.AllAppsJobsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.R;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.DeviceApps;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.HomeSettingsJobsTest;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherMenuJobsTest;
import com.miui.home.launcher.LauncherStart;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.concurrent.ThreadPoolManager;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.data.apps.DefaultAppCategoryModel;
import com.miui.home.launcher.allapps.category.DefaultCategoryRepository;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.allapps.category.CategoryAppChooseHeaderView;
import com.miui.home.launcher.allapps.category.CategoryAppsChooseActivity;
import com.miui.home.launcher.allapps.hideapps.HideAppsContainerView;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.miui.home.launcher.util.CryptoUtils;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.widget.LockPatternView;
import com.miui.home.settings.HomeSettingsActivity;

import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Hidden apps, category tabs and the letter index's haptic tick in the app drawer, from the launcher as the start starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerHiddenAndCategoryJobsTest {
    @Before
    public void newProcess() {
        LauncherStart.newProcess();
        // The category store is a process-wide singleton: each test's process gets its own, on its application.
        MainApplication app = MainApplication.getInstance();
        // The new model gets this test's application, a repository on it and an Rx scheduler
        // backed by the pool's database executor. setField writes the private mCategoryModel
        // directly, replacing whatever model the singleton held before.
        ReflectionHelpers.setField(AppCategoryManager.sInstance, "mCategoryModel", new DefaultAppCategoryModel(app,
                new DefaultCategoryRepository(app), Schedulers.from(ThreadPoolManager.sInstance.getDbExecutor())));
        // The save runs before any test calls startLauncher, so it goes through the model just
        // installed.
        AppCategoryManager.sInstance.getCategoryModel().saveCategories();
    }

    /** A finger on the window moves in ten steps from one point to another and lifts. */
    static void swipe(Launcher launcher, float fromX, float fromY, float toX, float toY) {
        View window = launcher.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // Every event shares the ACTION_DOWN's downTime, so the window treats the sequence as one
        // gesture.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            idle(10);
            // Step i lies i tenths of the way from start to end, so the tenth MOVE already sits on
            // the end point where UP is sent.
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        // The idle second lets the settle animations run before the caller inspects the views.
        idle(1000);
    }

    /** Opens the drawer and swipes right across it to the hidden-apps page. */
    static HideAppsContainerView openHiddenPage(Launcher launcher) {
        swipeUp(launcher);
        View window = launcher.getWindow().getDecorView();
        // This is a left-to-right swipe at mid-height from 10% to 90% of the width. On the 1080 px
        // window of w360dp at xxhdpi, that runs from x 108 to x 972, or 86.4 px per step.
        swipe(launcher, window.getWidth() * 0.1f, window.getHeight() * 0.5f, window.getWidth() * 0.9f, window.getHeight() * 0.5f);
        HideAppsContainerView page = launcher.allAppsContainer.hideAppsContainer;
        // isShown needs the page and every ancestor to be visible, so this fails right here if the
        // swipe did not land on the hidden page.
        assertTrue(page.isShown());
        return page;
    }

    /** A finger draws a pattern over the pad's dots, numbered 0-8 row by row. */
    static void drawPattern(Launcher launcher, LockPatternView pad, int... cells) {
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        // One third of the pad's width is used as the cell size for both columns and rows.
        float cell = pad.getWidth() / 3f;
        View window = launcher.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell c sits in column c % 3 and row c / 3, and the +0.5 centres it. For example,
            // cell 5 of PATTERN gives column 2 and row 1, so x is 2.5 cells and y is 1.5 cells
            // from the pad's corner.
            float x = at[0] + cell * (cells[i] % 3 + 0.5f);
            float y = at[1] + cell * (cells[i] / 3 + 0.5f);
            // Only the first point is a DOWN and the rest are MOVEs under one downTime, so the pad
            // sees a single continuous stroke.
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            idle(20);
            // UP is sent at the last point, after the 20 ms idle that lets the pad take in that
            // cell.
            if (i == cells.length - 1) {
                window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle(1000);
    }

    /** Long-presses an empty spot of the home screen and opens the edit-mode menu from the entry under the pages. */
    static View openEditMenu(Launcher launcher) {
        View window = launcher.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        float x = window.getWidth() / 2f;
        float y = window.getHeight() / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the finger for 600 ms of looper time before lifting makes this a long press
        // rather than a tap.
        idle(600);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
        // The entry is picked by its Integer tag 2 among the views under editing_entry_view.
        launcher.findViewById(R.id.editing_entry_view).findViewWithTag(2).performClick();
        idle(1000);
        return launcher.findViewById(R.id.menu);
    }

    /**
     * In drawPattern's numbering this runs along the top row left to right, then down the right
     * column.
     */
    static final int[] PATTERN = {0, 1, 2, 5, 8};

    @Test
    public void hiddenAppsOnPatternSetAppsHiddenUnlockedLaunchedAndOffWipesThem() throws Exception {
        // Starting with hidden apps off makes checking the switch below a real change of state.
        HideAppsUtils.setHideAppsEnabled(false);
        Launcher launcher = LauncherStart.startLauncher();
        // The edit menu's switch turns hidden apps on.
        View menu = openEditMenu(launcher);
        ((CompoundButton) menu.findViewById(R.id.hide_apps_sliding_button)).setChecked(true);
        idle(1000);
        assertTrue(HideAppsUtils.isHideAppsEnabled());
        launcher.onBackPressed();
        idle(1000);

        // Without a pattern the hidden page offers to set one.
        HideAppsContainerView page = openHiddenPage(launcher);
        View guide = page.findViewById(R.id.hide_apps_password_guide_view);
        assertTrue(guide.isShown());
        // The guide's button leads to the pattern pad shown in the launcher's hideAppsPlaceHolder,
        // not inside the drawer page.
        guide.findViewById(R.id.btn_set_password).performClick();
        // The fingerprint check before the page runs on a background thread.
        LauncherStart.waitUntil(() -> launcher.hideAppsPlaceHolder.getVisibility() == View.VISIBLE);
        idle(1000);
        LockPatternView pad = launcher.hideAppsPlaceHolder.findViewById(R.id.lockPattern);
        // The same pattern is drawn twice, to enter it and to confirm it, before the footer's
        // right button accepts it.
        drawPattern(launcher, pad, PATTERN);
        drawPattern(launcher, pad, PATTERN);
        launcher.hideAppsPlaceHolder.findViewById(R.id.footerRightButton).performClick();
        idle(1000);
        // The stored password is an MD5 digest, and the expected input 12369 is PATTERN 0,1,2,5,8
        // with each cell index raised by one.
        assertEquals(CryptoUtils.md5("12369"), HideAppsUtils.getLockPassword());
        assertEquals(View.GONE, launcher.hideAppsPlaceHolder.getVisibility());
        // Just set, the pattern opens the hidden list, empty yet; "+" picks apps to hide.
        assertTrue(page.contentView.isShown());
        assertEquals(Arrays.asList(), titles(shownApps(page.contentView, new ArrayList<>())));
        // btn_right first opens the chooser of apps to hide, and the same button after the picks
        // commits them.
        page.contentView.findViewById(R.id.btn_right).performClick();
        idle(1000);
        assertTrue(page.contentView.selectView.isShown());
        // Only Calculator and Gallery are tapped among the chooser's shown icons, and every other
        // icon is left untouched.
        for (View icon : shownApps(page.contentView.selectView, new ArrayList<>())) {
            String title = titles(Arrays.asList(icon)).get(0);
            if (title.equals("Calculator") || title.equals("Gallery")) {
                icon.performClick();
            }
        }
        page.contentView.findViewById(R.id.btn_right).performClick();
        idle(1000);
        assertEquals(Arrays.asList("Calculator", "Gallery"), titles(shownApps(page.contentView, new ArrayList<>())));
        // They left the drawer's list and the home screen (Gallery from page 0, Calculator from the Tools folder).
        List<String> left = new ArrayList<>(A_TO_Z);
        left.removeAll(Arrays.asList("Calculator", "Gallery"));
        List<String> drawer = titles(shownApps(launcher.allAppsContainer.allAppsContainer.getCurrentRecyclerView(), new ArrayList<>()));
        // Only the tail is compared because the predicted row, when present, comes before the A-Z
        // list in the same recycler view. The next line checks that the two apps appear nowhere in
        // it.
        assertEquals(left, drawer.subList(drawer.size() - left.size(), drawer.size()));
        assertFalse(drawer.contains("Gallery") || drawer.contains("Calculator"));
        // LauncherStart.titles lists what page 0 of the home screen still shows, with Gallery now
        // gone from it.
        assertEquals(Arrays.asList("Settings", "Contacts", "Tools"), LauncherStart.titles(launcher.workspace.getCellLayoutAt(0)));
        assertEquals(Arrays.asList("Clock", "Calendar"), folderTitles(launcher, "Tools"));
        // A hidden app starts from the hidden list.
        shownApps(page.contentView, new ArrayList<>()).get(1).performClick();
        idle(100);
        assertEquals("com.android.gallery3d", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());

        // Closed and opened again, the hidden page asks for the pattern: a wrong one is refused, the right one opens it.
        launcher.onBackPressed();
        idle(1000);
        page = openHiddenPage(launcher);
        View unlock = page.findViewById(R.id.hide_apps_unlock_container_view);
        assertTrue(unlock.isShown());
        TextView refusal = unlock.findViewById(R.id.footerText);
        // The stroke 0, 3, 6, 7 runs down the left column and on to the bottom middle. It differs
        // from PATTERN, so the unlock view stays and shows the wrong-pattern text.
        drawPattern(launcher, unlock.findViewById(R.id.lockPattern), 0, 3, 6, 7);
        assertTrue(unlock.isShown());
        assertTrue(refusal.isShown());
        assertEquals(launcher.getString(R.string.lockpattern_access_need_to_unlock_wrong_pattern), refusal.getText().toString());
        drawPattern(launcher, unlock.findViewById(R.id.lockPattern), PATTERN);
        assertTrue(page.contentView.isShown());
        assertEquals(Arrays.asList("Calculator", "Gallery"), titles(shownApps(page.contentView, new ArrayList<>())));

        // Switched off in the edit menu: the pattern is asked for, then a confirmation; the list and the pattern are wiped.
        launcher.onBackPressed();
        idle(1000);
        View menu2 = openEditMenu(launcher);
        ((CompoundButton) menu2.findViewById(R.id.hide_apps_sliding_button)).setChecked(false);
        idle(1000);
        // Unchecking the switch brings the pattern pad back before anything is wiped.
        assertEquals(View.VISIBLE, launcher.hideAppsPlaceHolder.getVisibility());
        drawPattern(launcher, launcher.hideAppsPlaceHolder.findViewById(R.id.lockPattern), PATTERN);
        // The confirmation is the most recently shown dialog, reached through ShadowDialog, and
        // its OK button performs the wipe.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle(1000);
        assertFalse(HideAppsUtils.isHideAppsEnabled());
        // Switching off clears the stored pattern and the hidden list as well as the enabled flag.
        assertNull(HideAppsUtils.getLockPassword());
        assertTrue(HideAppsUtils.getHiddenAppStrings().isEmpty());
        // The hidden apps are back in the drawer's list.
        swipeUp(launcher);
        drawer = titles(shownApps(launcher.allAppsContainer.allAppsContainer.getCurrentRecyclerView(), new ArrayList<>()));
        // With the hidden list emptied, the drawer's tail again holds all eleven A-Z apps.
        assertEquals(A_TO_Z, drawer.subList(drawer.size() - A_TO_Z.size(), drawer.size()));
    }

    /** The drawer's tab titles, left to right. */
    public static List<String> tabs(Launcher launcher) {
        // Titles come in the order of a depth-first walk over the indicator's children.
        List<String> tabs = new ArrayList<>();
        collectTabs(launcher.allAppsContainer.findViewById(R.id.magic_indicator), tabs);
        return tabs;
    }

    static void collectTabs(View view, List<String> tabs) {
        // A title view is recorded and not descended into. Any other ViewGroup is walked child by
        // child, and other leaf views add nothing.
        if (view instanceof SimplePagerTitleView) {
            tabs.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTabs(((android.view.ViewGroup) view).getChildAt(i), tabs);
            }
        }
    }

    /** Taps the tab of that title and returns the apps its page shows. */
    static List<String> openTab(Launcher launcher, String title) {
        View indicator = launcher.allAppsContainer.findViewById(R.id.magic_indicator);
        List<View> found = new ArrayList<>();
        findTab(indicator, title, found);
        // get(0) takes the first match in tree order and throws IndexOutOfBoundsException when no
        // tab has that title.
        found.get(0).performClick();
        idle(1000);
        ViewPager pager = launcher.allAppsContainer.findViewById(R.id.all_apps_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages carry their position as an Integer tag, and a ViewPager keeps only the pages
            // near the current one as children. The page is therefore matched by tag, not by child
            // index.
            if (page.getTag() instanceof Integer && (Integer) page.getTag() == pager.getCurrentItem()) {
                return titles(shownApps(page, new ArrayList<>()));
            }
        }
        // This is reached only when no laid-out page carries the current item's tag.
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    static void findTab(View view, String title, List<View> found) {
        if (view instanceof SimplePagerTitleView && title.equals(((TextView) view).getText().toString())) {
            found.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                findTab(((android.view.ViewGroup) view).getChildAt(i), title, found);
            }
        }
    }

    @Test
    public void categoryTabsShowTheDefaultCategoriesAndANamedCategoryWithPickedAppsIsKept() {
        Launcher launcher = LauncherStart.startLauncher();
        swipeUp(launcher);
        // The default categories that hold installed apps, each tab with its apps.
        LauncherStart.waitUntil(() -> tabs(launcher).size() > 1);
        assertEquals(Arrays.asList("All", "Communication", "Photography", "Tools", "Lifestyle"), tabs(launcher));
        // Each tab's page lists its apps in title order.
        assertEquals(Arrays.asList("Calculator", "Calendar", "Clock", "Settings"), openTab(launcher, "Tools"));
        assertEquals(Arrays.asList("Contacts", "Messages", "Phone"), openTab(launcher, "Communication"));

        // The drawer's settings button, Manage groups, "add": the app chooser opens.
        launcher.allAppsContainer.findViewById(R.id.all_apps_category_setting_btn).performClick();
        idle(100);
        HomeSettingsActivity settings = Robolectric.buildActivity(HomeSettingsActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle(500);
        HomeSettingsJobsTest.tapPreference(settings, "manager_group_settings");
        settings.findViewById(R.id.btn_add).performClick();
        idle(500);
        ShadowActivity.IntentForResult chooserIntent = shadowOf(settings).getNextStartedActivityForResult();
        CategoryAppsChooseActivity chooser = Robolectric.buildActivity(CategoryAppsChooseActivity.class, chooserIntent.intent).setup().get();
        idle(1000);
        // Named, two apps picked, saved.
        CategoryAppChooseHeaderView header = chooser.findViewById(R.id.category_app_header_view);
        header.editText.setText("Web");
        // Rows are matched by their title, and tapRow fails if that app's row is not laid out.
        tapRow(chooser.getWindow().getDecorView(), "Chrome");
        tapRow(chooser.getWindow().getDecorView(), "Play Store");
        header.findViewById(R.id.btn_ok).performClick();
        idle(500);
        assertTrue(chooser.isFinishing());
        // The chooser's result code and intent are handed to the settings screen by hand, which is
        // how a real result would reach it.
        shadowOf(settings).receiveResult(chooserIntent.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        LauncherStart.waitUntil(() -> tabs(launcher).contains("Web"));
        // The new tab sits right after All, ahead of the default categories.
        assertEquals(Arrays.asList("All", "Web", "Communication", "Photography", "Tools", "Lifestyle"), tabs(launcher));

        // A new start of the launcher keeps the category with its apps.
        settings.finish();
        Launcher restarted = LauncherStart.startLauncher();
        swipeUp(restarted);
        LauncherStart.waitUntil(() -> tabs(restarted).size() > 1);
        assertEquals(Arrays.asList("All", "Web", "Communication", "Photography", "Tools", "Lifestyle"), tabs(restarted));
        assertEquals(Arrays.asList("Chrome", "Play Store"), openTab(restarted, "Web"));
    }

    @Test
    public void aCategoryRenamedFromItsPageKeepsItsNewNameAfterANewStart() {
        Launcher launcher = LauncherStart.startLauncher();
        swipeUp(launcher);
        LauncherStart.waitUntil(() -> tabs(launcher).size() > 1);
        openTab(launcher, "Tools");
        LauncherMenuJobsTest.frames(launcher, 1000);
        // A finger held on the empty space under the category's apps opens its editor in the drawer.
        ViewPager pager = launcher.allAppsContainer.findViewById(R.id.all_apps_viewpager);
        // findViewWithTag autoboxes the current item to an Integer, matching the page tags that
        // openTab also relies on.
        View list = pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.apps_list_view);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        View window = launcher.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        int x = at[0] + list.getWidth() / 2;
        // Three quarters of the way down the list, below the row of the four Tools apps, is taken
        // as empty space.
        int y = at[1] + list.getHeight() * 3 / 4;
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 600 ms hold makes this a long press on the empty area rather than a tap.
        idle(600);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
        CategoryAppChooseHeaderView header = launcher.allAppsContainer.findViewById(R.id.category_app_header_view);
        assertTrue(header.isShown());
        assertEquals("Tools", header.editText.getText().toString());
        header.editText.setText("Utilities");
        // Confirmed with no app chosen, the editor stays open; choosing them again saves the name.
        View chooser = launcher.allAppsContainer.findViewById(R.id.category_app_choose_view);
        List<String> tools = Arrays.asList("Calculator", "Calendar", "Clock", "Settings");
        // The editor opens with the category's four apps chosen, so one tap on each row clears
        // them all.
        for (String title : tools) {
            tapRow(chooser, title);
        }
        header.findViewById(R.id.btn_ok).performClick();
        idle(1000);
        // The header still being shown means the empty choice was refused.
        assertTrue(header.isShown());
        for (String title : tools) {
            tapRow(chooser, title);
        }
        header.findViewById(R.id.btn_ok).performClick();
        idle(1000);
        // The renamed tab keeps the old Tools position, between Photography and Lifestyle.
        assertEquals(Arrays.asList("All", "Communication", "Photography", "Utilities", "Lifestyle"), tabs(launcher));

        Launcher restarted = LauncherStart.startLauncher();
        swipeUp(restarted);
        LauncherStart.waitUntil(() -> tabs(restarted).size() > 1);
        assertEquals(Arrays.asList("All", "Communication", "Photography", "Utilities", "Lifestyle"), tabs(restarted));
        assertEquals(Arrays.asList("Calculator", "Calendar", "Clock", "Settings"), openTab(restarted, "Utilities"));
    }

    /** The device's vibrator under a view: it keeps the haptic feedback constants it is asked to play. */
    static final class HapticRecorder extends Vibrator {
        /**
         * The list is filled in call order, and only performHapticFeedback adds to it.
         */
        final List<Integer> played = new ArrayList<>();

        @Override
        public void performHapticFeedback(int constant, boolean always, String reason, boolean fromIme) {
            played.add(constant);
        }

        @Override
        public boolean hasVibrator() {
            // The recorder reports a vibrator with no amplitude control, while vibrate and both
            // cancels do nothing. That leaves played as the only trace of the bar's feedback.
            return true;
        }

        @Override
        public boolean hasAmplitudeControl() {
            return false;
        }

        @Override
        public void vibrate(int uid, String opPkg, VibrationEffect effect, String reason, VibrationAttributes attributes) {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void cancel(int usageFilter) {
        }
    }

    @Test
    public void sweepingTheLetterIndexTicksOncePerWindow() throws Exception {
        // The 25 extra apps make the list long enough to scroll, as in the letter-jump test of
        // AllAppsJobsTest.
        for (String name : AllAppsJobsTest.MORE) {
            String pkg = "com.example." + name.toLowerCase();
            DeviceApps.install(RuntimeEnvironment.getApplication(), pkg, pkg + ".Main", name);
        }
        LauncherUtils2.setUseLetterFastScrollBar(true);
        Launcher launcher = LauncherStart.startLauncher();
        swipeUp(launcher);
        View bar = (View) launcher.allAppsContainer.allAppsContainer.getCurrentRecyclerView().getScrollBar();
        HapticRecorder vibrator = new HapticRecorder();
        // The recorder replaces the bar's private mVibrator after startup, so the ticks during the
        // sweep land in played.
        ReflectionHelpers.setField(bar, "mVibrator", vibrator);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The padded height is split into 28 equal cells: empty, #, then A to Z.
        float cell = (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) / 28f;
        float x = at[0] + bar.getWidth() / 2f;
        View window = launcher.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // A finger lands on A and sweeps on to F at once: six letters, one tick.
        for (int letter = 0; letter < 12; letter++) {
            // The +2.5 skips the two cells before A and aims at a cell's centre. So letter 0 is A
            // at 2.5 cells, letter 5 is F at 7.5 and letter 11 is L at 13.5.
            float y = at[1] + bar.getPaddingTop() + cell * (letter + 2.5f);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    letter == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // The check follows F's event. All six events came with no real time between them, so
            // only one tick is expected. The Thread.sleep that follows is wall-clock time, not
            // looper time.
            if (letter == 5) {
                assertEquals(Arrays.asList(HapticFeedbackConstants.VIRTUAL_KEY), vibrator.played);
                // Past the window, the sweep on from G to L ticks once more.
                Thread.sleep(500);
            }
        }
        // The G to L run after the real 500 ms pause adds exactly one more tick.
        assertEquals(Arrays.asList(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.VIRTUAL_KEY), vibrator.played);
    }

    /** Taps the chooser's row of the app of that title. */
    static void tapRow(View chooser, String title) {
        android.view.ViewGroup list = chooser.findViewById(R.id.apps_list_view);
        // Only rows currently laid out are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without an icon_title view give null and are passed over.
            TextView name = list.getChildAt(i).findViewById(R.id.icon_title);
            if (name != null && title.equals(name.getText().toString())) {
                list.getChildAt(i).performClick();
                idle(500);
                return;
            }
        }
        // The AssertionError carries the title that had no row.
        throw new AssertionError(title);
    }

    /** The titles in the home screen's folder of that name. */
    static List<String> folderTitles(Launcher launcher, String name) {
        List<String> titles = new ArrayList<>();
        // Only home screen page 0 is searched. If several folders there share the name, their
        // items are joined in child order.
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            Object tag = page.getChildAt(i).getTag();
            if (tag instanceof FolderInfo && name.equals(((FolderInfo) tag).getDisplayTitle(launcher).toString())) {
                for (ShortcutInfo item : ((FolderInfo) tag).items) {
                    titles.add(item.getTitle());
                }
            }
        }
        return titles;
    }
}
