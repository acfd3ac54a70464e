package com.miui.home.launcher.animate.interpolator;

import android.view.animation.Interpolator;

/**
 * The launcher's default ease-out curve for slides and fades: fast at first, settling gently at
 * the end (cubic, 1 - (1 - t)^3).
 */
public final class AnimateInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float t = 1.0f - input;
        return 1.0f - t * t * t;
    }
}
