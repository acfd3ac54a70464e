/*
 * Checks that entries of the edit-mode menu change the launcher: a picked page transition, a
 * picked default page, the auto-fill switch and the layout lock. Each test starts the launcher and
 * opens the menu through openMenu, taps an entry with tap, leaves with back, and then checks the
 * workspace, the stored preferences or the result of a drag. Drags go through a hand-made finger.
 * press records the gesture's start time and point in shared fields that moveTo, release and touch
 * then reuse, so press must open every gesture.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The edit-mode menu (edit mode, then the "settings" entry under the pages). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherMenuJobsTest {
    private Launcher launcher;
    private LauncherMenu menu;

    /**
     * Sets both the launcher and menu fields; tap and back rely on them, so every test calls this
     * first.
     */
    private void openMenu() {
        launcher = LauncherStart.startLauncher();
        menu = HomeSettingsJobsTest.openEditMenu(launcher);
    }

    /**
     * Clicks a menu entry by its view id, then runs the main looper for a second of fake time so
     * its animations and posted work finish.
     */
    private void tap(int id) {
        menu.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Goes back one level, then draws frames for a second so any page movement can settle before
     * the next check.
     */
    private void back() {
        launcher.onBackPressed();
        frames(launcher, 1000);
    }

    /**
     * Lets the time pass while the display draws the window every frame, as the system does: page
     * turns move on (their scroller advances as the pages draw).
     */
    public static void frames(Launcher launcher, int millis) {
        View root = launcher.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // Steps in 16 ms frames until millis is reached. For 1000 ms the loop runs 63 times (t = 0
        // to 992), so about 1008 ms pass.
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    @Test
    public void aTransitionEffectPickedInTheMenuIsKept() {
        openMenu();
        tap(R.id.menu_trans_effect);
        assertEquals(13, launcher.currentPageState);
        ViewGroup effects = launcher.findViewById(R.id.transition_thumbnail_view);
        assertTrue(effects.isShown());
        // Picks a type different from the current one so the check below proves a change: if the
        // workspace uses 3 it picks 2, otherwise 3.
        int other = launcher.workspace.getScreenTransitionType() == 3 ? 2 : 3;
        effects.findViewWithTag(other).performClick();
        frames(launcher, 2000);
        assertEquals(other, launcher.workspace.getScreenTransitionType());
        back();
        assertEquals(other, DefaultPrefManager.sInstance.getTransformationType());
    }

    @Test
    public void theDefaultPagePickedInTheMenuIsShownAndKept() {
        openMenu();
        tap(R.id.menu_default_screen_preview);
        View preview = launcher.findViewById(R.id.default_screen_preview);
        assertTrue(preview.isShown());
        // The preview's entries are tagged with screen ids, so the second page's id selects that
        // page.
        long secondPage = launcher.workspace.getCellLayoutAt(1).getScreenId();
        preview.findViewWithTag(secondPage).performClick();
        frames(launcher, 1000);
        back();
        // Two backs are needed before the launcher reports state 7. Both the current and the
        // default index must then be the second page.
        back();
        assertEquals(7, launcher.currentPageState);
        assertEquals(1, launcher.workspace.getCurrentScreenIndex());
        assertEquals(1, launcher.workspace.getDefaultScreenIndex());
        // Kept where the launcher reads the default page back when it starts.
        assertEquals(secondPage, android.preference.PreferenceManager.getDefaultSharedPreferences(launcher)
                .getLong("pref_default_screen", -1));
    }

    @Test
    public void withAutoFillOnARemovedIconsGapIsFilled() {
        openMenu();
        tap(R.id.menu_auto_fill);
        assertTrue(((android.widget.CheckBox) menu.findViewById(R.id.auto_fill_sliding_button)).isChecked());
        back();
        back();
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        View gallery = page.getChildAt(LauncherStart.titles(page).indexOf("Gallery"));
        View tools = page.getChildAt(LauncherStart.titles(page).indexOf("Tools"));
        press(gallery);
        // First drags a third of the page height straight down, then on to the delete target.
        // moveTo starts each leg from the finger's last point.
        moveTo(new int[]{finger[0], finger[1] + page.getHeight() / 3});
        moveTo(center(launcher.dropTargetBar.getDeleteDropTarget()));
        release();
        // With Gallery deleted only three titles remain, and the Tools view taken before the drag
        // now sits at cellX 2.
        assertEquals("[Settings, Contacts, Tools]", LauncherStart.titles(page).toString());
        assertEquals(2, ((CellLayout.CellParams) tools.getLayoutParams()).cellX);
    }

    @Test
    public void withTheLayoutLockedALongPressMovesNothing() {
        openMenu();
        tap(R.id.menu_lock);
        back();
        back();
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        // press holds the finger down for 600 ms, so the locked layout answers with a toast and no
        // drag starts.
        press(page.getChildAt(LauncherStart.titles(page).indexOf("Contacts")));
        assertFalse(launcher.dragController.isDragging());
        assertEquals(launcher.getString(R.string.pref_lock_screen_cells), ShadowToast.getTextOfLatestToast());
        release();
        assertEquals(1, ((CellLayout.CellParams) page.getChildAt(LauncherStart.titles(page).indexOf("Contacts")).getLayoutParams()).cellX);
    }

    // ---- the finger ----

    private long downTime;
    private int[] finger;

    private void press(View view) {
        finger = center(view);
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void moveTo(int[] to) {
        int[] from = finger;
        for (int i = 1; i <= 10; i++) {
            // Linear steps in integer pixels. From y 200 to 500, step 1 gives 200 + 300*1/10 =
            // 230, and step 10 lands exactly on 500.
            finger = new int[]{from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10};
            touch(MotionEvent.ACTION_MOVE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void release() {
        touch(MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void touch(int action) {
        // Every event of one gesture shares the downTime set by press; only the event time and the
        // point change.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, finger[0], finger[1], 0);
        launcher.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int[] center(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new int[]{location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }
}
