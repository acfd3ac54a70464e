package com.miui.home.launcher.animate.interpolator;

import android.view.animation.Interpolator;

/**
 * The curve of a fade-in: it starts slowly, so a view that appears doesn't flash in, and ends at
 * full speed (quadratic, t^2).
 */
public final class FadeInInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input;
    }
}
