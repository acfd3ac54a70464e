package com.miui.home.launcher.allapps;

import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;

import com.miui.home.launcher.pageindicators.CaretDrawable;

/**
 * Bends the caret above the page indicator with the drawer: it points up while the drawer is
 * closed, down while it is open, and flat while the drawer is held in between. A fast fling points
 * it the way the drawer goes.
 */
public final class CaretController {
    private static final float CARET_UP = -1.0f;
    private static final float CARET_FLAT = 0.0f;
    private static final float CARET_DOWN = 1.0f;
    private final CaretDrawable caret;
    /** Fling speed (px per ms) from which the caret follows the fling direction. */
    private final float flingVelocity;
    private ObjectAnimator caretAnimator;
    private float targetProgress = CARET_UP;

    public CaretController(CaretDrawable caret, float flingVelocity) {
        this.caret = caret;
        this.flingVelocity = flingVelocity;
        caret.setCaretProgress(CARET_UP);
    }

    /**
     * @param shift    drawer position, 1 closed and 0 open
     * @param velocity vertical speed of the drag in px per ms, negative upwards
     * @param dragging whether a finger holds the drawer
     */
    public void updateCaret(float shift, float velocity, boolean dragging) {
        float target;
        if (shift <= 0.0f) {
            target = CARET_DOWN;
        } else if (shift >= 1.0f) {
            target = CARET_UP;
        } else if (dragging && Math.abs(velocity) > this.flingVelocity) {
            target = velocity < 0 ? CARET_DOWN : CARET_UP;
        } else {
            target = CARET_FLAT;
        }
        if (target == this.targetProgress) {
            return;
        }
        this.targetProgress = target;
        if (this.caretAnimator != null) {
            this.caretAnimator.cancel();
        }
        this.caretAnimator = ObjectAnimator.ofFloat(this.caret, "caretProgress", this.caret.getCaretProgress(), target);
        this.caretAnimator.setDuration(150);
        this.caretAnimator.setInterpolator(new DecelerateInterpolator());
        this.caretAnimator.start();
    }
}
