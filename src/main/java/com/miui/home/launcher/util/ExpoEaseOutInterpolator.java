/*
 * Maps animation progress in 0..1 onto an exponential curve built from 1 - 100^(-t), scaled so
 * that the output also runs from 0 to 1.
 */
package com.miui.home.launcher.util;

import android.animation.TimeInterpolator;

public class ExpoEaseOutInterpolator implements TimeInterpolator {
    int baseValue = 100;
    int offsetValue = 0;
    /**
     * Instance fields initialize in textual order, so baseValue and offsetValue must stay above
     * this line; with both still 0 the curve gives -Infinity and the normalizer collapses to -0.
     * With 100 and 0 the curve at 1 is 0.99, so the normalizer is about 1.0101, computed once
     * only.
     */
    final float normalizer = 1.0f / exponentialCurve(1.0f, baseValue, offsetValue);

    private static float exponentialCurve(float time, int numerator, int parameter) {
        return -(float) Math.pow(numerator, -time) + 1.0f + parameter * time;
    }

    @Override
    public float getInterpolation(float input) {
        if (Float.compare(input, 1.0f) == 0) {
            return 1.0f;
        }
        // Runs the curve backwards and flips it: input 0 gives 1 - 0.99 * 1.0101 = 0, and input
        // 0.5 gives 1 - 0.9 * 1.0101, about 0.091.
        return 1.0f - exponentialCurve(1.0f - input, baseValue, offsetValue) * normalizer;
    }
}
