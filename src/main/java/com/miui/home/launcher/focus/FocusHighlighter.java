/*
 * Draws an animated focus rectangle around whichever view has focus inside a host view, fading it
 * in and out and sliding it between views. onFocusChange is the entry point: it cancels any
 * running animator and starts a 150 ms ObjectAnimator on the alpha and shift properties. The
 * animator's per-frame callback invalidates the old and new highlight areas of the host.
 * getHighlightRect interpolates by shift between the attached view and the target view, using
 * bounds that subclasses supply through computeBounds. A drawing caller reads alpha, paint and
 * getHighlightRect, stores the painted area in highlightRect and sets dirty, so the next
 * invalidation also clears that area.
 */
package com.miui.home.launcher.focus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.RectEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Property;
import android.view.View;

import com.miui.home.R;

public abstract class FocusHighlighter implements ValueAnimator.AnimatorUpdateListener, View.OnFocusChangeListener {


    /**
     * Animatable alpha; setting it goes through setAlpha, so the paint's alpha stays in step.
     */
    public static final Property<FocusHighlighter, Float> ALPHA_PROPERTY = new Property(Float.TYPE, "alpha") {
        @Override
        public Object get(Object obj) {
            return ((FocusHighlighter) obj).alpha;
        }

        @Override
        public void set(Object obj, Object obj2) {
            ((FocusHighlighter) obj).setAlpha(((Float) obj2).floatValue());
        }
    };

    /**
     * Animatable shift; setting it only stores the value, and redraws come from onAnimationUpdate.
     */
    public static final Property<FocusHighlighter, Float> SHIFT_PROPERTY = new Property(Float.TYPE, "shift") {

        @Override
        public Object get(Object obj) {
            return ((FocusHighlighter) obj).shift;
        }

        @Override
        public void set(Object obj, Object obj2) {
            ((FocusHighlighter) obj).shift = ((Float) obj2).floatValue();
        }
    };

    /**
     * Built with a reuse Rect, so evaluate returns the same shared instance each time; like the
     * two temp rects, a result must be copied before the next getHighlightRect call.
     */
    private static final RectEvaluator RECT_EVALUATOR = new RectEvaluator(new Rect());
    private static final Rect tempRect1 = new Rect();
    private static final Rect tempRect2 = new Rect();

    final Paint paint;
    /**
     * Alpha of the resource colour, used as the ceiling that the 0..1 alpha is scaled against.
     */
    private final int maxAlpha;
    /**
     * progress of the highlight moving from the attached view's bounds to the newly focused view's bounds
     */
    private float shift;

    float alpha;

    private View focusView;

    final Rect highlightRect = new Rect();

    private ObjectAnimator animator;

    /**
     * Set after a draw, so the next invalidation also repaints the previously drawn highlightRect.
     */
    boolean dirty = false;

    private final View host;

    public abstract void computeBounds(View foucse,Rect resultRect);

    public FocusHighlighter(View focusedView) {
        this.host = focusedView;
        paint = new Paint(1);
        // The colour is split: its alpha becomes maxAlpha and the paint gets the opaque colour, so
        // fading scales from zero up to the resource's own alpha.
        int color = host.getResources().getColor(R.color.focused_background);
        this.maxAlpha = Color.alpha(color);
        paint.setColor(color | 0xff000000);
        setAlpha(0);
        shift = 0.0f;
    }

    protected final void setAlpha(float alpha) {
        this.alpha = alpha;
        // Example: maxAlpha 128 and alpha 0.5 give a paint alpha of 64.
        paint.setAlpha((int) (this.alpha * maxAlpha));
    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        invalidateHighlight();
    }

    private void invalidateHighlight() {
        // Invalidating the old area first erases the highlight where it was last drawn, before the
        // new area is invalidated.
        if (dirty) {
            host.invalidate(highlightRect);
            dirty = false;
        }
        Rect highlightRect = getHighlightRect();
        if (highlightRect != null) {
            host.invalidate(highlightRect);
        }
    }

    Rect getHighlightRect() {
        View attachedView = this.attachedView;
        if (attachedView != null && attachedView.isAttachedToWindow()) {
            computeBounds(this.attachedView, tempRect1);
            // With no slide in progress, the attached view's own bounds are the answer.
            if (this.shift <= 0.0f || this.focusView == null) {
                return tempRect1;
            }
            computeBounds(this.focusView, tempRect2);
            // Example: shift 0.5 from (0,0,100,100) to (100,0,200,100) yields (50,0,150,100).
            return RECT_EVALUATOR.evaluate(this.shift, tempRect1, tempRect2);
        }
        return null;
    }


    public void onFocusChange(View focusedView, boolean gain) {
        // True when the call concerns the tracked view; a focus loss for any other view starts no
        // animation.
        boolean tracked = gain || this.focusedView == focusedView;

        if (gain) {
            cancelAnimator();
            // A highlight still mostly visible slides to the new view while finishing its fade-in;
            // a faint or hidden one jumps there and only fades in.
            if (this.alpha > 0.2f) {
                focusView = focusedView;
                animator = ObjectAnimator.ofPropertyValuesHolder(this, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(ALPHA_PROPERTY, new float[]{1.0f}), PropertyValuesHolder.ofFloat(SHIFT_PROPERTY, new float[]{1.0f})});
                // When the slide ends, or is cancelled by the next focus change, the target
                // becomes the attached view and shift resets to 0.
                animator.addListener(new FocusAnimatorListener(focusView, true));
            } else {
                setAttachedView(focusedView);
                animator = ObjectAnimator.ofPropertyValuesHolder(this, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(ALPHA_PROPERTY, new float[]{1.0f})});
            }
            this.focusedView = focusedView;
        } else if (this.focusedView == focusedView) {
            this.focusedView = null;
            cancelAnimator();
            animator = ObjectAnimator.ofPropertyValuesHolder(this, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(ALPHA_PROPERTY, new float[]{0.0f})});
            // Passing null makes the listener detach the highlight once it has faded out.
            animator.addListener(new FocusAnimatorListener(null, false));
        }
        invalidateHighlight();
        if (gain) {
            this.focusedView = focusedView;
        } else if (tracked) {
            this.focusedView = null;
        }
        // The animator starts only after the state changes above, with this object as update
        // listener, so each frame redraws.
        if (tracked && animator != null) {
            animator.addUpdateListener(this);
            animator.setDuration(150).start();
        }
    }

    private View focusedView;
    private View attachedView;

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }


    /**
     * Makes the highlight follow the given view and resets the shift towards another view.
     *
     * @param focusViewView the view the highlight is drawn around
     */
    protected final void setAttachedView(View focusViewView) {
        this.attachedView = focusViewView;
        // Clearing focusView and shift makes getHighlightRect return the new view's own bounds.
        shift = 0.0f;
        focusView = null;
    }

    final class FocusAnimatorListener extends AnimatorListenerAdapter {

        /**
         * Makes sure the view is attached at most once per animation.
         */
        private boolean done = false;
        private final View view;
        private final boolean isShowing;

        public FocusAnimatorListener(View view, boolean isShowing) {
            this.view = view;
            this.isShowing = isShowing;
        }

        public final void onAnimationCancel(Animator animator) {
            // A cancelled fade-out sets done, so the focus change that cancelled it keeps its view
            // attached; a cancelled slide still reaches onAnimationEnd and attaches its target.
            if (!isShowing) {
                this.done = true;
            }
        }

        public final void onAnimationEnd(Animator animator) {
            if (!done) {
                setAttachedView(view);
                done = true;
            }
        }
    }
}
