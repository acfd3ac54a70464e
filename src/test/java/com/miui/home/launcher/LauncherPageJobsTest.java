package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mi.android.newsflow.activity.WallpaperShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Collections;

/** Turning the home screen's pages: a swipe and the home key, and locating an app from an intent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherPageJobsTest {

    @Test
    public void swipeToTheNextPageThenTheHomeKeyBringsTheDefaultPageBack() {
        Launcher launcher = LauncherStart.startLauncher();
        Workspace workspace = launcher.workspace;
        assertEquals(0, workspace.getCurrentScreenIndex());

        swipe(launcher, 0.8f, 0.2f);
        assertEquals(1, workspace.getCurrentScreenIndex());
        assertEquals(workspace.getScreen(1).getLeft(), workspace.getScrollX());
        assertEquals(Collections.singletonList("Play Store"), LauncherStart.titles(workspace.getCurrentCellLayout()));

        // The home key: the system delivers a new HOME intent to the running launcher.
        launcher.onNewIntent(new Intent(LauncherStart.HOME));
        frames(launcher, 1000);
        assertEquals(0, workspace.getCurrentScreenIndex());
        assertEquals(workspace.getScreen(0).getLeft(), workspace.getScrollX());
        assertTrue(LauncherStart.titles(workspace.getCurrentCellLayout()).contains("Settings"));
    }

    @Test
    public void aTouchOnThePagesWhileTheySnapLetsThemSettleOnAScreen() {
        Launcher launcher = LauncherStart.startLauncher();
        Workspace workspace = launcher.workspace;
        swipe(launcher, 0.8f, 0.2f, 32);
        assertTrue("still snapping", workspace.getScrollX() < workspace.getScreen(1).getLeft());

        // The finger catches the moving pages and lifts without moving.
        new Finger(launcher).tap(workspace);
        frames(launcher, 1000);
        assertEquals(1, workspace.getCurrentScreenIndex());
        assertEquals(workspace.getScreen(1).getLeft(), workspace.getScrollX());
    }

    @Test
    public void locateAppTurnsToItsPageAndPulsesItsIcon() {
        Launcher launcher = LauncherStart.startLauncher();
        Workspace workspace = launcher.workspace;
        assertEquals(0, workspace.getCurrentScreenIndex());
        launcher.onNewIntent(new Intent(LauncherStart.HOME)
                .putExtra("locate_app", "com.android.vending/com.android.vending.AssetBrowserActivity"));
        frames(launcher, 300 + workspace.getScreenSnapMaxDuration());
        assertEquals(1, workspace.getCurrentScreenIndex());
        assertEquals(workspace.getScreen(1).getLeft(), workspace.getScrollX());

        View icon = workspace.getCurrentCellLayout().getChildAt(0);
        assertEquals("Play Store", ((ShortcutInfo) icon.getTag()).getTitle());
        float largest = 1f;
        for (int t = 0; t < 2000; t += 16) {
            frames(launcher, 16);
            largest = Math.max(largest, icon.getScaleX());
        }
        assertTrue("the icon pulses, largest scale " + largest, largest > 1.1f);
        assertEquals(1f, icon.getScaleX(), 0.01f);
    }

    /** A finger dragged across the middle of the workspace from one fraction of its width to another. */
    static void swipe(Launcher launcher, float from, float to) {
        swipe(launcher, from, to, 1000);
    }

    /** The same swipe, followed by only the given time once the finger is up. */
    static void swipe(Launcher launcher, float from, float to, int millisAfter) {
        View workspace = launcher.workspace;
        int[] at = new int[2];
        workspace.getLocationInWindow(at);
        float y = at[1] + workspace.getHeight() / 2f;
        float x0 = at[0] + workspace.getWidth() * from;
        float x1 = at[0] + workspace.getWidth() * to;
        View root = launcher.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            frames(launcher, 16);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y, 0));
        frames(launcher, millisAfter);
    }

    /**
     * Lets the time pass frame by frame, drawing the window as the display would (pages scroll as they draw). Animators
     * advance with the clock too: one that starts meanwhile (such as the drawer's discovery bounce, which the
     * default-launcher check posts from another thread) would else finish in one idle and carry the clock with it.
     */
    private static void frames(Launcher launcher, int millis) {
        boolean paused = ShadowChoreographer.isPaused();
        ShadowChoreographer.setPaused(true);
        View root = launcher.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
        ShadowChoreographer.setPaused(paused);
    }
}
