package com.miui.home.launcher.util;

import android.view.animation.Interpolator;

/**
 * The platform's accelerate-decelerate curve: slow start and end, fastest in the middle.
 */
public final class AndroidInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0d) + 0.5f;
    }
}
