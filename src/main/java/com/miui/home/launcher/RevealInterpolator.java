package com.miui.home.launcher;

import android.animation.TimeInterpolator;

/**
 * Logarithmic deceleration used by the circular reveal of overlay containers: fast at first,
 * settling gently at the end.
 */
final class RevealInterpolator implements TimeInterpolator {
    private static final float BASE = 100f;
    private static final float NORMALIZE = 1f / (1f - 1f / BASE);

    @Override
    public float getInterpolation(float input) {
        return (1f - (float) Math.pow(BASE, -input)) * NORMALIZE;
    }
}
