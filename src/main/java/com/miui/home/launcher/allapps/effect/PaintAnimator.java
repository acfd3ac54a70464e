/*
 * Holds the state for a paint animation around a center point: start and end radius, color, timing
 * and a listener. The constructor marks it running, sets up an anti-aliased paint and records the
 * start frame time. stop clears running and notifies the listener. No frame stepping happens in
 * this class; elapsed, lastFrameTime and duration (200 by default) are public for callers.
 */
package com.miui.home.launcher.allapps.effect;

import android.graphics.Paint;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.miui.home.settings.background.DrawerBackgroundHelper;

public final class PaintAnimator {
    public long lastFrameTime;
    public int duration = 200;
    public int color;
    public boolean running;
    public AnimationListener listener;
    public Paint paint;
    public final int endRadius;
    public final int startRadius;
    public float centerX;
    public float centerY;
    public int elapsed;
    public Interpolator interpolator;

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationUpdate(float progress);

        void onAnimationCancel();

        void onAnimationEnd();
    }

    public PaintAnimator(float centerX, float centerY, int startRadius, int endRadius, int color) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.endRadius = endRadius;
        this.startRadius = startRadius;
        this.running = true;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        // The stored color is the argument passed through colorWithAlpha with 0.2, not the raw
        // value.
        this.color = DrawerBackgroundHelper.colorWithAlpha(color, 0.2F);
        this.elapsed = 0;
        // Taken from the animation clock, so elapsed time should be measured with the same clock.
        this.lastFrameTime = AnimationUtils.currentAnimationTimeMillis();
    }

    public final void stop() {
        this.running = false;
        // stop reports onAnimationEnd, not onAnimationCancel, and notifies again on each call.
        if (this.listener != null) {
            this.listener.onAnimationEnd();
        }
    }
}
