/*
 * The slide position lives in offset, which the touch handling, setOffset and settle all share:
 * moves shift it by the finger's x delta, and setOffset clamps it and moves the three views
 * together. On release, settle jumps or animates offset to 0 or the width, and onSettled then
 * tells containerView and the hidden page only when the side really changed. setUp must run before
 * any touch or reset, since width and setOffset read the views it stores.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.miui.home.launcher.allapps.AllAppsContainerView;

/**
 * Drives the horizontal swipe between the drawer's app list and the hidden-apps page.
 * AllAppsContainerView decides when a swipe starts (using the down and last positions kept here)
 * and then hands the touches over: a swipe to the right slides the app list and search bar away
 * and brings the hidden-apps page in from the left; a swipe back reverses it. On release the pages
 * settle on the nearer side, or on the side a fling points to.
 */
public final class HideAppsTouchHelper {
    /**
     * Length of the settle slide in milliseconds.
     */
    private static final long SETTLE_DURATION = 250L;
    public float downX;
    public float downY;
    public float lastX;
    public float lastY;
    /**
     * -1 means no pointer is tracked; it is set on down and cleared on up or cancel.
     */
    public int activePointerId = -1;
    public final int touchSlop;
    public AllAppsContainerView containerView;
    private HideAppsContainerView hideView;
    private View allAppsView;
    private View searchBar;
    private final float flingVelocity;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;
    /** How far the app list is slid right: 0 shows the drawer, the view's width the hidden page. */
    private float offset;

    public HideAppsTouchHelper(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        // Four times the platform minimum fling speed, in px per second, to match the 1000 units
        // used on release.
        this.flingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setUp(AllAppsContainerView containerView, HideAppsContainerView hideView, View allAppsView, View searchBar) {
        this.containerView = containerView;
        this.hideView = hideView;
        this.allAppsView = allAppsView;
        this.searchBar = searchBar;
    }

    /**
     * Returns true for every event except a move whose tracked pointer is no longer present.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running settle, so the finger picks up from the current
                // offset.
                cancelSettle();
                this.lastX = this.downX = ev.getX();
                this.lastY = this.downY = ev.getY();
                this.activePointerId = ev.getPointerId(0);
                return true;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(this.activePointerId);
                if (index == -1) {
                    return false;
                }
                float x = ev.getX(index);
                // For example, offset 100, lastX 300 and x 340 give 140, which setOffset then
                // clamps.
                setOffset(this.offset + x - this.lastX);
                this.lastX = x;
                this.lastY = ev.getY(index);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                this.velocityTracker.computeCurrentVelocity(1000);
                float velocityX = this.velocityTracker.getXVelocity(this.activePointerId);
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                this.activePointerId = -1;
                boolean toHidden;
                // A fast fling decides the side by its sign; otherwise the nearer side wins, e.g.
                // width 1080 and offset 600 is past 540, so the hidden page.
                if (Math.abs(velocityX) > this.flingVelocity) {
                    toHidden = velocityX > 0;
                } else {
                    toHidden = this.offset > width() / 2f;
                }
                settle(toHidden, true);
                return true;
            }
            default:
                return true;
        }
    }

    /** Returns to the app list, with or without the slide. */
    public void reset(boolean animate) {
        cancelSettle();
        settle(false, animate);
    }

    private float width() {
        // At least 1, so a container that is not laid out yet still gives a valid clamp range and
        // settle target.
        return Math.max(1, this.containerView.getWidth());
    }

    private void setOffset(float value) {
        this.offset = Math.max(0f, Math.min(width(), value));
        this.allAppsView.setTranslationX(this.offset);
        this.searchBar.setTranslationX(this.offset);
        // The hidden page sits one width to the left of the app list, e.g. width 1080 and offset
        // 300 place it at -780.
        this.hideView.setTranslationX(this.offset - width());
        this.hideView.setVisibility(this.offset > 0f ? View.VISIBLE : View.INVISIBLE);
    }

    private void settle(final boolean toHidden, boolean animate) {
        float target = toHidden ? width() : 0f;
        // Without animation, or when already on the target, the views jump and onSettled runs at
        // once.
        if (!animate || this.offset == target) {
            setOffset(target);
            onSettled(toHidden);
            return;
        }
        this.settleAnimator = ValueAnimator.ofFloat(this.offset, target);
        this.settleAnimator.setDuration(SETTLE_DURATION);
        this.settleAnimator.setInterpolator(new DecelerateInterpolator());
        this.settleAnimator.addUpdateListener(animation -> setOffset((Float) animation.getAnimatedValue()));
        this.settleAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator still calls onAnimationEnd after a cancel, so this flag keeps a
            // cancelled settle from reporting a side.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                this.cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                settleAnimator = null;
                if (!this.cancelled) {
                    onSettled(toHidden);
                }
            }
        });
        this.settleAnimator.start();
    }

    private void onSettled(boolean toHidden) {
        // Settling back onto the side the container already shows calls neither setHideView nor
        // onEnter or onExit.
        if (toHidden == this.containerView.isHideView) {
            return;
        }
        this.containerView.setHideView(toHidden);
        if (toHidden) {
            this.hideView.onEnter();
        } else {
            this.hideView.onExit();
        }
    }

    private void cancelSettle() {
        if (this.settleAnimator != null) {
            // Cancelling sets the listener's flag, so the interrupted settle never reaches
            // onSettled.
            this.settleAnimator.cancel();
            this.settleAnimator = null;
        }
    }
}
