/*
 * All drawer motion comes down to one clamped progress value: setProgress turns it into the
 * drawer's vertical offset, the reveal colour's alpha and the workspace and hotseat alpha. A
 * gesture goes through onInterceptTouchEvent, which decides whether to claim a vertical move, then
 * startDrag and onTouchEvent, which move progress with the finger and on release hand the choice
 * to the launcher. The animate methods, the snap methods and the discovery bounce all drive
 * setProgress too. The dragging and settlePending flags and the running animator are exposed
 * through the three small state classes.
 */
package com.miui.home.launcher.allapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.miui.home.launcher.HotSeats;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.Workspace;

/**
 * Slides the app drawer up over the workspace and back down. The drawer's position is a progress
 * from 1 (closed, one drawer height below its place) to 0 (open); the workspace and hotseat fade
 * as it rises. A vertical swipe on the workspace pulls the drawer up, a swipe down on a drawer list
 * at its top pulls it down, and on release the launcher settles on the nearer state (or the one a
 * fling points to). The launcher's state changes animate the drawer through animateToAllApps and
 * animateToWorkspace.
 */
public class AllAppsTransitionController implements View.OnLayoutChangeListener {
    /**
     * The bounce dips progress to 0.88, so a 2000 px drawer rises 240 px and falls back.
     */
    private static final float BOUNCE_PEEK = 0.88f;
    private final Launcher launcher;
    public AllAppsContainerView appsView;
    public HotSeats hotseat;
    public Workspace workspace;
    public CaretController caretController;
    /** Fling speed (px per ms) that decides a release and turns the caret. */
    public final float caretConfig;
    /** The drawer's background colour at full opening. */
    public int backgroundColor;
    public final PanelState panelState = new PanelState();
    public final GestureState gestureState = new GestureState();
    public final StateTransition stateTransition = new StateTransition();
    private final int touchSlop;
    /**
     * Starts at 1, closed; setProgress keeps it within 0 to 1.
     */
    private float progress = 1.0f;
    /**
     * Stays 0 until the drawer has a height; getShiftRange and onLayoutChange fill it.
     */
    private float shiftRange;
    private ObjectAnimator progressAnimator;
    private ValueAnimator bounceAnimator;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    /**
     * Progress when the drag began; finger movement is added to it.
     */
    private float startProgress;
    private boolean dragging;
    /**
     * True only while onTouchEvent waits on the launcher call that settles a release.
     */
    private boolean settlePending;

    /** A gesture let go of the drawer and its state still has to be settled. */
    public final class PanelState {
        public boolean isClosed() {
            return settlePending;
        }
    }

    /** A finger is moving the drawer. */
    public final class GestureState {
        public boolean isActive() {
            return dragging;
        }
    }

    /** The drawer is animating to a state. */
    public final class StateTransition {
        public boolean isRunning() {
            return progressAnimator != null && progressAnimator.isRunning();
        }
    }

    public AllAppsTransitionController(Launcher launcher) {
        this.launcher = launcher;
        ViewConfiguration configuration = ViewConfiguration.get(launcher);
        this.touchSlop = configuration.getScaledTouchSlop();
        // The minimum fling speed is in px per second; times 3 and divided by 1000 gives px per
        // ms, the unit of computeCurrentVelocity(1). A minimum of 50 gives 0.15 px/ms.
        this.caretConfig = configuration.getScaledMinimumFlingVelocity() * 3 / 1000f;
    }

    public boolean isInTransition() {
        return this.dragging || this.stateTransition.isRunning();
    }

    private float getShiftRange() {
        // Caches the drawer height once it is laid out; before that the screen height is used but
        // not cached.
        if (this.shiftRange <= 0 && this.appsView != null) {
            this.shiftRange = this.appsView.getHeight();
        }
        return this.shiftRange > 0 ? this.shiftRange : this.launcher.getResources().getDisplayMetrics().heightPixels;
    }

    /** Used by the progress animators. */
    public void setProgress(float progress) {
        // A drag from 1 that moves 3000 px up over a 2000 px range gives -0.5, clamped to 0.
        this.progress = Math.max(0.0f, Math.min(1.0f, progress));
        if (this.appsView == null) {
            return;
        }
        // Progress 0.25 over a 2000 px range puts the drawer 500 px below its place.
        this.appsView.setTranslationY(this.progress * getShiftRange());
        float open = 1.0f - this.progress;
        // The colour's alpha scales with openness: alpha 200 at progress 0.25 gives (int)(200 ×
        // 0.75) = 150.
        this.appsView.setRevealDrawableColor(Color.argb((int) (Color.alpha(this.backgroundColor) * open),
                Color.red(this.backgroundColor), Color.green(this.backgroundColor), Color.blue(this.backgroundColor)));
        if (this.hotseat != null) {
            // The hotseat and workspace reach zero alpha when the drawer is fully open.
            this.hotseat.setAlpha(this.progress);
        }
        if (this.workspace != null) {
            this.workspace.setAlpha(this.progress);
        }
    }

    public float getProgress() {
        return this.progress;
    }

    private void updateCaret(float velocity) {
        if (this.caretController != null) {
            this.caretController.updateCaret(this.progress, velocity, this.dragging);
        }
    }

    private ObjectAnimator createProgressAnimator(float target, long duration) {
        cancelProgressAnimator();
        // ObjectAnimator finds setProgress through the name "progress", so renaming that method
        // breaks every progress animation. It starts from the current value, so an interrupted
        // motion continues from where it is.
        this.progressAnimator = ObjectAnimator.ofFloat(this, "progress", this.progress, target);
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        return this.progressAnimator;
    }

    private void cancelProgressAnimator() {
        // Also stops a running bounce, so whatever starts next takes over from it.
        if (this.bounceAnimator != null) {
            this.bounceAnimator.cancel();
            this.bounceAnimator = null;
        }
        if (this.progressAnimator != null) {
            // Left in place after cancel; StateTransition only asks whether it is running.
            this.progressAnimator.cancel();
        }
    }

    /** Adds the slide up to the set; true asks the caller to post the start. */
    public boolean animateToAllApps(AnimatorSet animatorSet, long duration) {
        this.settlePending = false;
        if (this.appsView == null) {
            return false;
        }
        // Creating this animator cancels any running one, which is how a new state change
        // interrupts the last.
        ObjectAnimator animator = createProgressAnimator(0.0f, duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shown when the set actually starts, since the caller may post the start.
                appsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateCaret(0.0f);
            }
        });
        animatorSet.play(animator);
        return true;
    }

    /** Adds the slide down to the set; true asks the caller to post the start. */
    public boolean animateToWorkspace(AnimatorSet animatorSet, long duration) {
        this.settlePending = false;
        if (this.appsView == null) {
            return false;
        }
        ObjectAnimator animator = createProgressAnimator(1.0f, duration);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // A slide down cut short by a newer animation must not hide the drawer that
                // animation may be opening.
                this.cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!this.cancelled) {
                    appsView.setVisibility(View.INVISIBLE);
                }
                updateCaret(0.0f);
            }
        });
        animatorSet.play(animator);
        return true;
    }

    /** Snaps the drawer open. */
    public void finishPullUp() {
        this.settlePending = false;
        cancelProgressAnimator();
        if (this.appsView != null) {
            this.appsView.setVisibility(View.VISIBLE);
        }
        setProgress(0.0f);
        updateCaret(0.0f);
    }

    /** Snaps the drawer closed. */
    public void finishPullDown() {
        this.settlePending = false;
        cancelProgressAnimator();
        // Progress is set before hiding so the drawer ends closed, not just invisible.
        setProgress(1.0f);
        if (this.appsView != null) {
            this.appsView.setVisibility(View.INVISIBLE);
        }
        updateCaret(0.0f);
    }

    /** Lifts the closed drawer a little and lets it fall back, to hint that it can be pulled up. */
    public void showDiscoveryBounce() {
        // Runs only from fully closed and idle; a drawer that is partly open or moving is left
        // alone.
        if (this.appsView == null || this.progress < 1.0f || isInTransition()) {
            return;
        }
        ValueAnimator bounce = ValueAnimator.ofFloat(1.0f, BOUNCE_PEEK, 1.0f);
        this.bounceAnimator = bounce;
        bounce.setDuration(700);
        bounce.setInterpolator(new DecelerateInterpolator());
        // The bounce drives setProgress itself, not through progressAnimator, so isInTransition
        // stays false and a drag can start, and startDrag cancels the bounce.
        bounce.addUpdateListener(animation -> setProgress((Float) animation.getAnimatedValue()));
        bounce.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                appsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs after a cancel; the drawer stays visible if it has been moved open or
                // the launcher now shows all apps.
                if (progress >= 1.0f && !launcher.isAllAppsVisible()) {
                    appsView.setVisibility(View.INVISIBLE);
                }
            }
        });
        bounce.start();
    }

    /**
     * A pull up needs the drawer hidden, no folder open, the workspace out of edit mode and the
     * launcher in state 7, as the note below says.
     */
    private boolean canPullUp() {
        // isInNormalState() is true outside state 7, the plain home screen.
        return !this.launcher.isAllAppsVisible() && !this.launcher.isInNormalState() && !this.launcher.isFolderOpen()
                && (this.workspace == null || !this.workspace.inEditingMode);
    }

    private boolean canPullDown() {
        // A pull down is refused while search results are shown, while isHideView is set or with
        // no page container.
        if (!this.launcher.isAllAppsVisible() || this.appsView.isSearchResultVisible() || this.appsView.isHideView
                || this.appsView.allAppsContainer == null) {
            return false;
        }
        AllAppsRecyclerView list = this.appsView.allAppsContainer.getCurrentRecyclerView();
        // Only a list scrolled to its top lets the drawer be pulled down; a missing list counts as
        // at the top.
        return list == null || list.getCurrentScrollY() == 0;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.appsView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = ev.getX();
                this.downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - this.downY;
                // Needs slop-sized vertical travel that beats horizontal travel: dy -20 with dx 30
                // is left to the child views.
                if (Math.abs(dy) < this.touchSlop || Math.abs(dy) < Math.abs(ev.getX() - this.downX)) {
                    return false;
                }
                // Screen y grows downward, so a negative dy is a finger moving up.
                if ((dy < 0 && canPullUp()) || (dy > 0 && canPullDown())) {
                    startDrag(ev);
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    private void startDrag(MotionEvent ev) {
        cancelProgressAnimator();
        this.dragging = true;
        // The drag restarts from this point, so the slop already covered does not make the drawer
        // jump.
        this.downY = ev.getY();
        this.startProgress = this.progress;
        this.appsView.setVisibility(View.VISIBLE);
        this.velocityTracker = VelocityTracker.obtain();
        this.velocityTracker.addMovement(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!this.dragging) {
            return false;
        }
        this.velocityTracker.addMovement(ev);
        // Units of 1 give px per ms, the same unit as caretConfig.
        this.velocityTracker.computeCurrentVelocity(1);
        float velocity = this.velocityTracker.getYVelocity();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // From 1 over a 2000 px range, a finger 500 px higher gives 0.75.
                setProgress(this.startProgress + (ev.getY() - this.downY) / getShiftRange());
                updateCaret(velocity);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                // A release faster than caretConfig follows its direction, upward opening;
                // otherwise the nearer state wins. At -0.5 px/ms against 0.15, the drawer opens
                // even from 0.9.
                boolean open = Math.abs(velocity) > this.caretConfig ? velocity < 0 : this.progress < 0.5f;
                // The launcher settles the drawer while the gesture still counts as active.
                this.settlePending = true;
                if (open) {
                    this.launcher.showAllApps(true, false);
                } else {
                    this.launcher.showWorkspace(true);
                }
                // Both flags are cleared only after the launcher call, so during it isInTransition
                // and PanelState.isClosed still report the gesture.
                this.settlePending = false;
                this.dragging = false;
                return true;
            }
            default:
                return true;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A new height replaces the cached range.
        if (this.appsView != null && this.appsView.getHeight() > 0) {
            this.shiftRange = this.appsView.getHeight();
        }
        if (!isInTransition()) {
            // The current progress is applied again so the offset matches the new height; a drag
            // or animation sets it on its own next step.
            setProgress(this.progress);
        }
    }
}
