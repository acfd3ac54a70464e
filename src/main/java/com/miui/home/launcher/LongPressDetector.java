/*
 * Detects a long press on a view group from its touch events. A down event posts a delayed
 * checker, while up, cancel or movement past a fixed slop removes it. When the checker fires, it
 * calls the long-click listener and the rest of that gesture is consumed. This needs the press
 * still pending, the view to have window focus and a parent, and the version tag to match the one
 * taken at the down event. The delay is 200 ms when the launcher is in its normal state and 300 ms
 * otherwise.
 */
package com.miui.home.launcher;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public final class LongPressDetector {
    /**
     * Slop in pixels, checked per axis against the down position; a move of 15 or more on either
     * axis cancels the press.
     */
    private static int touchSlop = 15;
    long longPressTimeout = 0;
    Launcher launcher;
    View.OnLongClickListener longClickListener;
    private ViewGroup view;
    private float downX;
    private float downY;
    private VersionTagProvider versionTagProvider;
    private boolean hasPerformedLongPress;
    private boolean pendingCheckForLongPress;
    private LongPressChecker longPressChecker;

    final class LongPressChecker implements Runnable {
        /**
         * Tag taken when the check is posted; a different tag at fire time drops the long press.
         */
        private Object versionTag;

        @Override
        public final void run() {
            if (LongPressDetector.this.pendingCheckForLongPress && LongPressDetector.this.view.hasWindowFocus() && LongPressDetector.this.view.getParent() != null && this.versionTag == LongPressDetector.this.versionTagProvider.getVersionTag()) {
                if (LongPressDetector.this.longClickListener != null) {
                    LongPressDetector.this.longClickListener.onLongClick(LongPressDetector.this.view);
                }
                LongPressDetector.this.hasPerformedLongPress = true;
                LongPressDetector.this.pendingCheckForLongPress = false;
            }
        }

        public final void captureVersionTag() {
            this.versionTag = LongPressDetector.this.versionTagProvider.getVersionTag();
        }
    }

    public static interface VersionTagProvider {
        Object getVersionTag();
    }

    public LongPressDetector(ViewGroup viewGroup, Launcher launcher, VersionTagProvider versionTagProvider) {
        this.view = viewGroup;
        this.launcher = launcher;
        this.versionTagProvider = versionTagProvider;
    }

    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Masks off the pointer index bits; 0, 1, 2 and 3 are down, up, move and cancel.
        int action = motionEvent.getAction() & 255;
        // After a long press, swallow the rest of the gesture until the next down event.
        if (this.hasPerformedLongPress) {
            this.hasPerformedLongPress = false;
            if (action != 0) {
                return true;
            }
        }
        switch (action) {
            case 0:
                this.downX = motionEvent.getX();
                this.downY = motionEvent.getY();
                postCheckForLongPress();
                break;
            case 1:
            case 3:
                cancelLongPress();
                break;
            case 2:
                if (Math.abs(this.downX - motionEvent.getX()) >= ((float) touchSlop) || Math.abs(this.downY - motionEvent.getY()) >= ((float) touchSlop)) {
                    cancelLongPress();
                    break;
                }
        }
        return false;
    }

    private void postCheckForLongPress() {
        clearCallbacks();
        if (this.longPressChecker == null) {
            this.longPressChecker = new LongPressChecker();
        }
        this.longPressChecker.captureVersionTag();
        // The timeout is chosen once and kept until cancelLongPress resets it to 0, so a second
        // down without a cancel in between reuses the earlier value.
        if (this.longPressTimeout == 0) {
            this.longPressTimeout = this.launcher.isInNormalState() ? 200 : 300;
        }
        this.view.postDelayed(this.longPressChecker, this.longPressTimeout);
        this.pendingCheckForLongPress = true;
    }

    public final void cancelLongPress() {
        this.longPressTimeout = 0;
        clearCallbacks();
    }

    private void clearCallbacks() {
        this.hasPerformedLongPress = false;
        this.pendingCheckForLongPress = false;
        if (this.longPressChecker != null) {
            this.view.removeCallbacks(this.longPressChecker);
        }
    }
}
