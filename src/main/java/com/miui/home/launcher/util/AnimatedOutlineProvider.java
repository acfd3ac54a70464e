/*
 * Animates a view's clipping outline as a rounded rectangle whose shape subclasses drive through a
 * progress value between 0 and 1. createAnimator builds a float animator that installs this
 * provider and turns on outline clipping when it starts. On each frame it feeds the animated value
 * to setProgress and invalidates the outline. getOutline then reads the rectangle and radius that
 * setProgress left behind.
 */
package com.miui.home.launcher.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public abstract class AnimatedOutlineProvider extends ViewOutlineProvider {
    /**
     * Written by subclasses in setProgress and read in getOutline, so both must be set before the
     * first outline request.
     */
    protected Rect outlineRect = new Rect();
    protected float radius;

    public abstract boolean isElevationEnabled();

    protected abstract void setProgress(float f);

    public final ValueAnimator createAnimator(final View view, boolean inverted) {
        // With inverted true the progress runs from 1 down to 0, which plays the shape change in
        // reverse.
        ValueAnimator animator = ValueAnimator.ofFloat(inverted ? new float[]{1.0f, 0.0f} : new float[]{0.0f, 1.0f});
        final float origElevation = view.getElevation();
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            public final void onAnimationStart(Animator animation) {
                view.setOutlineProvider(AnimatedOutlineProvider.this);
                view.setClipToOutline(true);
                if (AnimatedOutlineProvider.this.isElevationEnabled()) {
                    // A translationZ equal to minus the elevation brings the view's total Z to
                    // zero for the run, so a view with elevation 8 gets translationZ -8.
                    view.setTranslationZ(-origElevation);
                }
            }

            public final void onAnimationCancel(Animator animation) {
                // The platform still calls onAnimationEnd after a cancel, so this flag keeps a
                // cancelled run from resetting translationZ.
                this.cancelled = true;
            }

            public final void onAnimationEnd(Animator animation) {
                if (!this.cancelled) {
                    if (false) {
                        view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                        view.setClipToOutline(false);
                    }
                    if (AnimatedOutlineProvider.this.isElevationEnabled()) {
                        view.setTranslationZ(0.0f);
                    }
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                AnimatedOutlineProvider.this.setProgress(((Float) animation.getAnimatedValue()).floatValue());
                view.invalidateOutline();
                // Below Lollipop MR1 the whole view is also invalidated on each frame, in addition
                // to the outline.
                if (!LauncherUtils2.AT_LEAST_LOLLIPOP_MR1) {
                    view.invalidate();
                }
            }
        });
        return animator;
    }

    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(this.outlineRect, this.radius);
    }
}
