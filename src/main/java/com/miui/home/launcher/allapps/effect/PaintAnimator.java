package com.miui.home.launcher.allapps.effect;

import android.graphics.Paint;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.mi.android.globallauncher.commonlib.util.ColorUtil;

/**
 * Per-animation state for an animated paint. It starts out running, and its start time comes from
 * the animation clock at construction.
 */
public final class PaintAnimator {
    public long startTime;
    public int duration = 200;
    public int delayMillis;
    public boolean running;
    public AnimationListener listener;
    public Paint paint;
    public final int endSize;
    public final int startSize;
    public float startRadius;
    public float endRadius;
    public int frame;
    public Interpolator interpolator;

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationUpdate(float progress);

        void onAnimationCancel();

        void onAnimationEnd();
    }

    public PaintAnimator(float startRadius, float endRadius, int startSize, int endSize, int delayMillis) {
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        this.endSize = endSize;
        this.startSize = startSize;
        this.running = true;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.delayMillis = ColorUtil.withAlpha(delayMillis, 0.2F);
        this.frame = 0;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Clears the running flag and reports onAnimationEnd, not onAnimationCancel, to the listener
     * if one is set. Calling it twice reports twice.
     */
    public final void stop() {
        this.running = false;
        if (this.listener != null) {
            this.listener.onAnimationEnd();
        }
    }
}
