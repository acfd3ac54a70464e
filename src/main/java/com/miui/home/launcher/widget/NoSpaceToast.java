/*
 * A text view used as a toast that fades in, stays briefly and then fades out by itself.
 * setToastShown starts one shared alpha animator from the current alpha toward 1 or 0. When that
 * animation ends, the listener either schedules hideRunnable or sets the view to GONE, depending
 * on the shown flag.
 */
package com.miui.home.launcher.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.Interpolators;

@SuppressLint("AppCompatCustomView")
public class NoSpaceToast extends TextView {

    private ValueAnimator alphaAnimator = new ValueAnimator();
    /**
     * Times are in milliseconds: a fade-in takes 300 ms, the shown toast waits 500 ms, and the
     * fade-out takes 150 ms.
     */
    private long hideDelay = 500;
    private long showDuration = 300;
    private long hideDuration = 150;
    /**
     * Records the target of the latest animation; the end listener reads it to decide between
     * scheduling the hide and going GONE.
     */
    private boolean shown;
    public float marginBottom;

    public NoSpaceToast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        marginBottom = getResources().getDimension(R.dimen.no_space_toast_margin_bottom);

        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Drops any pending hide first, so at most one is queued.
                removeCallbacks(hideRunnable);
                if (shown) {
                    postDelayed(hideRunnable,hideDelay);
                } else {
                    setVisibility(View.GONE);
                }
            }
        });
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((Float) animation.getAnimatedValue());
            }
        });
        alphaAnimator.setInterpolator(Interpolators.CubicInterpolators.easeOutCubic);
    }

    private Runnable hideRunnable = () -> setToastShown(false);

    public final void setToastShown(boolean show) {
        removeCallbacks(hideRunnable);
        if (show) {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            // Starting from getAlpha instead of a fixed value lets a call made during a fade
            // continue from the present alpha.
            alphaAnimator.setFloatValues(getAlpha(), 1f);
            alphaAnimator.setDuration(showDuration);
            shown = true;
        } else {
            alphaAnimator.setFloatValues(getAlpha(), 0f);
            alphaAnimator.setDuration(hideDuration);
            shown = false;
        }
        alphaAnimator.start();
    }



}
