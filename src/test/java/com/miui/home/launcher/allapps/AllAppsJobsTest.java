package com.miui.home.launcher.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.DeviceApps;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LetterIndexBar;
import com.miui.home.launcher.LauncherStart;
import com.miui.home.launcher.ShortcutInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app drawer as the launcher starts from the HOME intent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllAppsJobsTest {
    /** The drawer settings these tests change are set before the launcher starts, in the new process's preferences. */
    @Before
    public void newProcess() {
        LauncherStart.newProcess();
    }


    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the drawer's predicted row, which is worked out on another thread. */
    static void awaitPredictions(Launcher launcher) {
        LauncherStart.waitUntil(() -> !launcher.allAppsContainer.getPredictedApps().isEmpty());
        idle(1000);
    }

    /** A finger swipes up the middle of the home screen. */
    static void swipeUp(Launcher launcher) {
        View window = launcher.getWindow().getDecorView();
        float x = window.getWidth() / 2f;
        float from = window.getHeight() * 0.6f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            idle(10);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, from - i * 60, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, from - 600, 0));
        idle(1000);
    }

    /** The app icons the view tree shows, in layout order. */
    static List<View> shownApps(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view.getTag() instanceof AppInfo) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownApps(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    static List<String> titles(List<View> icons) {
        List<String> titles = new ArrayList<>();
        for (View icon : icons) {
            titles.add(((AppInfo) icon.getTag()).getTitle());
        }
        return titles;
    }

    static final List<String> A_TO_Z = Arrays.asList("Calculator", "Calendar", "Camera", "Chrome", "Clock", "Contacts",
            "Gallery", "Messages", "Phone", "Play Store", "Settings");

    @Test
    public void swipeUpOpensTheDrawerAtoZTapStartsBackCloses() {
        Launcher launcher = LauncherStart.startLauncher();
        swipeUp(launcher);
        assertTrue(launcher.isAllAppsVisible());
        assertEquals(0f, launcher.allAppsContainer.getTranslationY(), 0.5f);
        // The list under the predicted row: every installed app, A-Z.
        List<View> icons = shownApps(launcher.allAppsContainer.allAppsContainer.getCurrentRecyclerView(), new ArrayList<>());
        List<View> list = icons.subList(icons.size() - A_TO_Z.size(), icons.size());
        assertEquals(A_TO_Z, titles(list));

        list.get(A_TO_Z.indexOf("Clock")).performClick();
        idle(100);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.android.deskclock/.DeskClock", started.getComponent().flattenToShortString());

        launcher.onBackPressed();
        idle(1000);
        assertFalse(launcher.isAllAppsVisible());
        assertEquals(View.INVISIBLE, launcher.allAppsContainer.getVisibility());
        assertEquals(View.VISIBLE, launcher.workspace.getVisibility());
    }

    @Test
    public void searchFiltersTheAppsAndEmptyTextOrBackRestores() {
        Launcher launcher = LauncherStart.startLauncher();
        swipeUp(launcher);
        AllAppsContainerView drawer = launcher.allAppsContainer;
        drawer.searchBarContainer.findViewById(R.id.search_bar).performClick();
        idle(1000);
        assertTrue(drawer.isSearchResultVisible());
        View results = drawer.getSearchResultPageView();
        // Titles that start with the text come first.
        drawer.searchBarController.searchInput.setText("c");
        idle(1000);
        assertEquals(Arrays.asList("Calculator", "Calendar", "Camera", "Chrome", "Clock", "Contacts"),
                titles(shownApps(results, new ArrayList<>())));
        // A word inside a title matches too.
        drawer.searchBarController.searchInput.setText("st");
        idle(1000);
        assertEquals(Arrays.asList("Play Store"), titles(shownApps(results, new ArrayList<>())));
        // An empty text clears the results.
        drawer.searchBarController.searchInput.setText("");
        idle(1000);
        assertEquals(Arrays.asList(), titles(shownApps(results, new ArrayList<>())));

        drawer.searchBarController.searchInput.setText("cl");
        idle(1000);
        assertEquals(Arrays.asList("Clock"), titles(shownApps(results, new ArrayList<>())));
        // Back leaves the search for the whole list, still in the drawer.
        launcher.onBackPressed();
        LauncherStart.waitUntil(() -> !drawer.isSearchResultVisible());
        idle(1000);
        assertTrue(launcher.isAllAppsVisible());
        List<View> icons = shownApps(drawer.allAppsContainer.getCurrentRecyclerView(), new ArrayList<>());
        assertEquals(A_TO_Z, titles(icons.subList(icons.size() - A_TO_Z.size(), icons.size())));
    }

    static final String[] MORE = {"Alpha", "Bravo", "Delta", "Echo", "Foxtrot", "Golf", "Hotel", "India", "Juliet",
            "Kilo", "Lima", "Mike", "November", "Oscar", "Papa", "Quebec", "Romeo", "Sierra", "Tango", "Uniform",
            "Victor", "Whiskey", "Xray", "Yankee", "Zulu"};

    @Test
    public void aLetterOfTheIndexJumpsToItsApps() {
        // Enough apps that the list scrolls.
        for (String name : MORE) {
            String pkg = "com.example." + name.toLowerCase();
            DeviceApps.install(RuntimeEnvironment.getApplication(), pkg, pkg + ".Main", name);
        }
        // The drawer settings' scroll-bar style: the letter index.
        LauncherUtils2.setUseLetterFastScrollBar(true);
        Launcher launcher = LauncherStart.startLauncher();
        swipeUp(launcher);
        awaitPredictions(launcher);
        AllAppsRecyclerView list = launcher.allAppsContainer.allAppsContainer.getCurrentRecyclerView();
        View bar = (View) list.getScrollBar();
        assertTrue(bar instanceof LetterIndexBar);
        assertEquals(0, list.getCurrentScrollY());
        // A tap on the letter D: the bar's 28 cells are "", #, A-Z.
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float cell = (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) / 28f;
        float x = at[0] + bar.getWidth() / 2f;
        float y = at[1] + bar.getPaddingTop() + cell * 5.5f;
        View window = launcher.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(300);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
        // The row of the D apps is now the first whole row of the list.
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        List<String> firstRow = new ArrayList<>();
        int rowTop = -1;
        for (View icon : shownApps(list, new ArrayList<>())) {
            int[] iconAt = new int[2];
            icon.getLocationInWindow(iconAt);
            int top = iconAt[1] - listAt[1];
            if (top >= 0 && (rowTop < 0 || top == rowTop)) {
                rowTop = top;
                firstRow.add(((AppInfo) icon.getTag()).getTitle());
            }
        }
        assertEquals(Arrays.asList("Delta", "Echo", "Foxtrot", "Gallery"), firstRow);
        assertTrue(rowTop < 360);
    }

    @Test
    public void predictedRowShowsAboveTheListAndTheDrawerSettingTurnsItOff() {
        Launcher launcher = LauncherStart.startLauncher();
        swipeUp(launcher);
        awaitPredictions(launcher);
        AllAppsRecyclerView list = launcher.allAppsContainer.allAppsContainer.getCurrentRecyclerView();
        List<View> icons = shownApps(list, new ArrayList<>());
        // Two rows of four installed apps, then the A-Z list.
        List<String> predicted = titles(icons.subList(0, icons.size() - A_TO_Z.size()));
        assertEquals(8, predicted.size());
        assertTrue(A_TO_Z.containsAll(predicted));
        assertEquals(8, new java.util.HashSet<>(predicted).size());
        int[] first = new int[2];
        int[] fifth = new int[2];
        int[] listTop = new int[2];
        icons.get(0).getLocationInWindow(first);
        icons.get(4).getLocationInWindow(fifth);
        icons.get(8).getLocationInWindow(listTop);
        assertTrue(first[1] < fifth[1] && fifth[1] < listTop[1]);
        // A tap on a predicted app starts it.
        icons.get(0).performClick();
        idle(100);
        AppInfo app = (AppInfo) icons.get(0).getTag();
        assertEquals(app.getComponentKey().componentName, shadowOf(launcher).getNextStartedActivity().getComponent());

        // The drawer settings' switch: the row goes, the list stays.
        DefaultPrefManager.sInstance.setPredictAppSwitch(false);
        idle(1000);
        assertEquals(A_TO_Z, titles(shownApps(list, new ArrayList<>())));
    }

    /** Installs an app whose icon is the given system drawable. */
    static void installWithIcon(String name, int icon) {
        String pkg = "com.example." + name.toLowerCase();
        DeviceApps.install(RuntimeEnvironment.getApplication(), pkg, pkg + ".Main", name);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Main")).icon = icon;
    }

    @Test
    public void colourDotsFilterTheListByIconColour() {
        // A red icon, two green ones; the other apps keep the system's white one.
        installWithIcon("Ruby", android.R.drawable.presence_busy);
        installWithIcon("Basil", android.R.drawable.presence_online);
        installWithIcon("Lime", android.R.drawable.presence_online);
        Launcher launcher = LauncherStart.startLauncher();
        swipeUp(launcher);
        // The drawer settings' colour filter switch.
        DefaultPrefManager.sInstance.setAllAppsColorFilterSwitch(true);
        ViewGroup dots = launcher.allAppsContainer.searchBarContainer.colorFilterGroup;
        LauncherStart.waitUntil(() -> dots.getChildCount() > 1);
        idle(500);
        // None, red, green and blue (the class the white icons fall in).
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < dots.getChildCount(); i++) {
            assertTrue(dots.getChildAt(i).isShown());
            ids.add(dots.getChildAt(i).getId());
        }
        assertEquals(Arrays.asList(0, 1, 3, 4), ids);
        AllAppsRecyclerView list = launcher.allAppsContainer.allAppsContainer.getCurrentRecyclerView();
        dots.findViewById(1).performClick();
        idle(1000);
        assertEquals(Arrays.asList("Ruby"), titles(shownApps(list, new ArrayList<>())));
        dots.findViewById(3).performClick();
        idle(1000);
        assertEquals(Arrays.asList("Basil", "Lime"), titles(shownApps(list, new ArrayList<>())));
        // The chosen dot again: the whole list is back.
        dots.findViewById(3).performClick();
        idle(1000);
        List<String> shown = titles(shownApps(list, new ArrayList<>()));
        // The rows from Calculator down to Play Store fit the screen: apps of every colour are there again.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Basil", "Calculator", "Gallery", "Lime", "Play Store")));
    }
}
