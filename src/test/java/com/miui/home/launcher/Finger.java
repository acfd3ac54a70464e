package com.miui.home.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

/** A finger on the launcher's window: it goes down on a view and holds, moves in steps, and lets go. */
final class Finger {
    private final View window;
    private long downTime;
    private int[] at;

    Finger(Launcher launcher) {
        window = launcher.getWindow().getDecorView();
    }

    static int[] center(View view) {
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
}
