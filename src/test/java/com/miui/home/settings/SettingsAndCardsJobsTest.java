/*
 * Robolectric tests for settings whose effect shows up in the launcher: the assistant screen
 * switch, the drawer's dark colour mode and the order of drawer groups in Manage groups. Each test
 * starts a launcher, drives the settings activity through HomeSettingsJobsTest helpers and
 * simulated touches, then checks launcher views or the reopened settings list. The colour mode,
 * night mode and stored groups are process-wide statics, so the @After method resets them after
 * every test.
 */
package com.miui.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.mi.android.pocolauncher.assistant.ui.PocoAssistHolderView;
import com.miui.home.R;
import com.miui.home.launcher.Finger;
import com.miui.home.launcher.HomeSettingsJobsTest;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStart;
import com.miui.home.launcher.MinusOneScreenView;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.data.apps.AppCategoryManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Settings that change the launcher (assistant switch, drawer colour mode, group order) and the assistant's news card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAndCardsJobsTest {
    /**
     * Set by each test. The teardown uses it to tell whether a launcher was started before it
     * resets the stored groups.
     */
    private Launcher launcher;

    /** The colour mode and the groups live in statics, as in a process; the next test starts a fresh one. */
    @After
    public void forgetTheColourModeAndGroups() {
        if (launcher != null) {
            // Called with no arguments, this stores an empty list of shown groups, which clears
            // the order the test saved.
            groups();
        }
        com.mi.android.globallauncher.commonlib.SystemUtil.setSelectedAppCompatUiMode(0);
        // Returns the support library's night mode to following the system, so that a later test
        // does not start in the dark style.
        android.support.v7.app.AppCompatDelegate.setDefaultNightMode(android.support.v7.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void theAssistantSwitchTakesTheAssistantScreenAwayAndBringsItBack() {
        launcher = LauncherStart.startLauncher();
        MinusOneScreenView pager = launcher.findViewById(R.id.minus_one_layer);
        ViewGroup container = launcher.findViewById(R.id.minus_container);
        HomeSettingsActivity settings = HomeSettingsJobsTest.openSettingsFromDrawer(launcher);
        // The assistant switch is on the home screen settings sub-screen.
        HomeSettingsJobsTest.tapPreference(settings, "home_screen_settings");

        // Off: the switch asks first, then the launcher has no assistant left of its first page.
        HomeSettingsJobsTest.tapPreference(settings, "open_personal_assistant_pref");
        // Turning the switch off asks for confirmation first; pressing OK confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A back press and one second of idle time let the launcher settle before the swipe.
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Finger.swipe(launcher, 100, 700);
        // With the assistant off, the container holds no view and the pager stays at index 1, the
        // first home page.
        assertEquals(0, container.getChildCount());
        assertEquals(1, pager.getCurrentScreenIndex());

        // On again: the swipe right shows the assistant's cards.
        HomeSettingsJobsTest.tapPreference(settings, "open_personal_assistant_pref");
        Finger.swipe(launcher, 100, 700);
        // Index 0 is the screen to the left of the home pages, now holding the assistant view.
        assertEquals(0, pager.getCurrentScreenIndex());
        assertTrue(container.getChildAt(0) instanceof PocoAssistHolderView);
    }

    @Test
    public void choosingTheDarkDrawerInSettingsDarkensTheDrawer() {
        launcher = LauncherStart.startLauncher();
        HomeSettingsActivity settings = HomeSettingsJobsTest.openSettingsFromDrawer(launcher);
        // The drawer is light before the change.
        assertEquals(0xfffafafa, launcher.allAppsTransition.backgroundColor);
        HomeSettingsJobsTest.tapPreference(settings, "drawer_background");
        android.support.v7.widget.RecyclerView modes = settings.findViewById(R.id.color_recycler_view);
        // The second entry in the colour list is the dark mode.
        modes.getChildAt(1).performClick();
        settings.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The launcher starts again in the dark style: a black drawer with light titles.
        assertTrue(settings.isFinishing());
        // Applying the mode restarts the launcher, so the old reference is replaced with the new
        // instance. The test then waits until its current page has children.
        launcher = com.miui.home.launcher.MainApplication.getLauncher();
        LauncherStart.waitUntil(() -> launcher.workspace.getCurrentCellLayout() != null && launcher.workspace.getCurrentCellLayout().getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HomeSettingsJobsTest.openDrawer(launcher);
        assertEquals(0xff000000, launcher.allAppsTransition.backgroundColor);
        // The drawer icon's title text must use the colour meant for the dark drawer.
        com.miui.home.launcher.ItemIcon clock = drawerApp(launcher.allAppsContainer, "Clock");
        assertEquals(launcher.getColor(R.color.all_apps_text_color_in_dark), clock.getTitle().getCurrentTextColor());
    }

    /**
     * A depth-first search for the icon whose AppInfo tag has the given title. It returns the
     * first match in child order, or null. It descends only into visible groups, so icons on
     * hidden pages are not found.
     */
    private static com.miui.home.launcher.ItemIcon drawerApp(View view, String title) {
        if (view.getTag() instanceof com.miui.home.launcher.AppInfo && title.equals(((com.miui.home.launcher.AppInfo) view.getTag()).getTitle())) {
            return (com.miui.home.launcher.ItemIcon) view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                com.miui.home.launcher.ItemIcon found = drawerApp(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void draggingAGroupUpInManageGroupsReordersTheGroups() {
        launcher = LauncherStart.startLauncher();
        // The drawer first builds the default groups that hold installed apps, on other threads.
        LauncherStart.waitUntil(() -> com.miui.home.launcher.allapps.DrawerHiddenAndCategoryJobsTest.tabs(launcher).size() > 1);
        // Groups kept from earlier use: Communication, Tools, Games shown.
        groups(new Category(1, ""), new Category(4, ""), new Category(7, ""));
        HomeSettingsActivity settings = HomeSettingsJobsTest.openSettingsFromDrawer(launcher);
        HomeSettingsJobsTest.tapPreference(settings, "manager_group_settings");
        android.support.v7.widget.RecyclerView groups = settings.findViewById(R.id.all_apps_category_listview);
        shadowOf(Looper.getMainLooper()).idle();
        // The empty strings at each end are rows without a name view. The three named rows are the
        // groups saved above.
        assertEquals(java.util.Arrays.asList("", "Communication", "Tools", "Games", ""), rows(groups));
        // A finger holds the third group's handle and drags it above the first.
        View first = groups.getChildAt(1);
        View third = groups.getChildAt(3);
        // The drag starts at the third row's drag handle and aims 10 px above the centre of the
        // first row, so the dragged row passes it.
        int[] from = Finger.center(third.findViewById(R.id.drag));
        int[] to = Finger.center(first);
        long down = SystemClock.uptimeMillis();
        Finger.touch(settings, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        for (int i = 1; i <= 20; i++) {
            // Moves in 20 linear steps, with 50 ms of idle time each. For example, from y 900
            // towards a target of 290, step 10 gives 900 + (290 − 900) × 10 / 20 = 595.
            Finger.touch(settings, down, MotionEvent.ACTION_MOVE, from[0], from[1] + (to[1] - 10 - from[1]) * i / 20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Finger.touch(settings, down, MotionEvent.ACTION_UP, from[0], to[1] - 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Games now comes first and the other two move down one place each.
        assertEquals(java.util.Arrays.asList("", "Games", "Communication", "Tools", ""), rows(groups));

        // The order is kept: the screen opened again shows it.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        HomeSettingsJobsTest.tapPreference(settings, "manager_group_settings");
        groups = settings.findViewById(R.id.all_apps_category_listview);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("", "Games", "Communication", "Tools", ""), rows(groups));
    }

    /** Stores these groups, shown, as the drawer's category model keeps them. */
    private static void groups(Category... shown) {
        // blockingFirst waits until the save emits, so the order is stored before the caller
        // continues. The second list is passed empty.
        AppCategoryManager.sInstance.getCategoryModel().saveCategoryOrder(java.util.Arrays.asList(shown), new java.util.ArrayList<>()).blockingFirst();
    }

    /**
     * Reads the name shown on each laid-out row, using an empty string for rows without a tv_name
     * view, such as header and footer.
     */
    private static java.util.List<String> rows(android.support.v7.widget.RecyclerView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            names.add(name != null ? name.getText().toString() : "");
        }
        return names;
    }
}
