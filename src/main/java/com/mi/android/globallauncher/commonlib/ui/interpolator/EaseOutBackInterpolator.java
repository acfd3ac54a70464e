package com.mi.android.globallauncher.commonlib.ui.interpolator;

import android.view.animation.Interpolator;

/**
 * "Ease out back": runs a little past the end value and settles back on it.
 */
public class EaseOutBackInterpolator implements Interpolator {
    private static final float OVERSHOOT = 1.70158f;

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * ((OVERSHOOT + 1.0f) * t + OVERSHOOT) + 1.0f;
    }
}
