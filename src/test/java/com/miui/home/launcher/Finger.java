package com.miui.home.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** A finger on the launcher's window: it goes down on a view and holds, moves in steps, and lets go. */
public final class Finger {
    private final View window;
    private long downTime;
    private int[] at;

    Finger(Launcher launcher) {
        window = launcher.getWindow().getDecorView();
    }

    public static int[] center(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new int[]{location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }

    /** Puts the finger on the middle of the view and holds it there until the long press. */
    void press(View view) {
        at = center(view);
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Moves the finger in ten steps to the point (window coordinates). */
    void moveTo(int[] to) {
        int[] from = at;
        for (int i = 1; i <= 10; i++) {
            at = new int[]{from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10};
            touch(MotionEvent.ACTION_MOVE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    void release() {
        touch(MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A tap on the middle of the view: down and up at once. */
    void tap(View view) {
        at = center(view);
        downTime = SystemClock.uptimeMillis();
        // While the finger is down, animators advance with the clock, frame by frame: one that starts under it (the
        // drawer's discovery bounce, which the default-launcher check posts from another thread) would else finish in
        // one idle and carry the clock past the long-press time.
        boolean paused = ShadowChoreographer.isPaused();
        ShadowChoreographer.setPaused(true);
        touch(MotionEvent.ACTION_DOWN);
        ShadowChoreographer.setPaused(paused);
        release();
    }

    /** A long press on the view: down, hold, up without moving. */
    void longPress(View view) {
        press(view);
        release();
    }

    private void touch(int action) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        window.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn across the middle of the launcher from x to x. */
    public static void swipe(Launcher launcher, int fromX, int toX) {
        long down = SystemClock.uptimeMillis();
        int y = launcher.getWindow().getDecorView().getHeight() / 2;
        touch(launcher, down, MotionEvent.ACTION_DOWN, fromX, y);
        for (int i = 1; i <= 10; i++) {
            touch(launcher, down, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        touch(launcher, down, MotionEvent.ACTION_UP, toX, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A tap: the finger goes down at the point on the activity's window and up again at once. */
    public static void tap(Activity activity, int[] at) {
        long down = SystemClock.uptimeMillis();
        // As in tap(View): no animation that starts under the finger turns the tap into a long press.
        boolean paused = ShadowChoreographer.isPaused();
        ShadowChoreographer.setPaused(true);
        touch(activity, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        ShadowChoreographer.setPaused(paused);
        touch(activity, down, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    /** One touch event at (x, y) on the activity's window, of the gesture that went down at that time. */
    public static void touch(Activity activity, long down, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
