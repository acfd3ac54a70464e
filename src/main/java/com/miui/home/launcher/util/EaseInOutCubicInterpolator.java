/*
 * Cubic ease-in over the first half and ease-out over the second, meeting at 0.5.
 */
package com.miui.home.launcher.util;

import android.view.animation.Interpolator;

public final class EaseInOutCubicInterpolator implements Interpolator {
    public final float getInterpolation(float input) {
        // Input 0.25 doubles to 0.5 and gives 0.0625; input 0.75 doubles to 1.5, shifts to -0.5
        // and gives (2 - 0.125) / 2 = 0.9375.
        float input2 = input * 2.0f;
        if (input2 < 1.0f) {
            return 0.5f * input2 * input2 * input2;
        }
        float input3 = input2 - 2.0f;
        return (input3 * input3 * input3 + 2.0f) * 0.5f;
    }
}
