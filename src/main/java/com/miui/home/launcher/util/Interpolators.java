/*
 * Ready-made TimeInterpolator instances for cubic, quintic and sine easing, each mapping progress
 * in 0..1 onto 0..1 as an ease-in, ease-out or ease-in-out curve. The constant 1.0f and 0.0f terms
 * leave values unchanged, so each formula reduces to a plain power or trig curve.
 */
package com.miui.home.launcher.util;

import android.animation.TimeInterpolator;

public final class Interpolators {
    public static final class CubicInterpolators {
        public static final TimeInterpolator easeInCubic = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // Reduces to input cubed: 0.5 gives 0.125.
                return 1.0f * (input = input / 1.0f) * input * input + 0.0f;
            }
        };
        public static final TimeInterpolator easeInOutCubic = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // Scales progress to 0..2 and reassigns input, so later reads see the scaled
                // value; t = 0.25 becomes 0.5 and returns 0.5 * 0.125 = 0.0625.
                if ((input = input / 0.5f) < 1.0f) {
                    return 0.5f * input * input * input + 0.0f;
                }
                // Java evaluates operands left to right, so the assignment happens before the
                // other two reads; t = 0.75 gives 1.5 - 2 = -0.5, then (-0.125 + 2) * 0.5 =
                // 0.9375.
                return ((input = input - 2.0f) * input * input + 2.0f) * 0.5f + 0.0f;
            }
        };
        public static final TimeInterpolator easeOutCubic = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // Computes (t - 1)^3 + 1: 0.5 gives 0.875.
                return 1.0f * ((input = input / 1.0f - 1.0f) * input * input + 1.0f) + 0.0f;
            }
        };
    }

    public static final class QuinticInterpolators {
        public static final TimeInterpolator easeInOutQuintic = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // Uses the same two halves as easeInOutCubic but with fifth powers: t = 0.25 gives
                // 0.5 * 0.5^5 = 0.015625.
                if ((input = input / 0.5f) < 1.0f) {
                    return 0.5f * ((((input * input) * input) * input) * input) + 0.0f;
                }
                return ((input = input - 2.0f) * input * input * input * input + 2.0f)
                        * 0.5f + 0.0f;
            }
        };
        public static final TimeInterpolator easeInQuintic = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // Input to the fifth power: 0.5 gives 0.03125.
                return 1.0f * (((((input = input / 1.0f) * input) * input) * input) * input)
                        + 0.0f;
            }
        };
        public static final TimeInterpolator easeOutQuintic = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // Computes (t - 1)^5 + 1: 0.5 gives 1 - 0.03125 = 0.96875.
                return 1.0f * (((((input = input / 1.0f - 1.0f) * input) * input) * input) * input + 1.0f)
                        + 0.0f;
            }
        };
    }

    public static final class SineInterpolators {
        public static final TimeInterpolator easeInOutSine = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // A half cosine period, flipped and halved: 0.5 gives -0.5 * (0 - 1) = 0.5.
                return 0.0f + -0.5f * ((float) Math.cos((3.141592653589793d * (double) input) / (double) 1.0f) - 1.0f);
            }
        };
        public static final TimeInterpolator easeInSine = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // Computes 1 - cos(t * pi/2): 0.5 gives about 0.293.
                return 0.0f + 1.0f * ((float) Math.cos((double) (input / 1.0f) * 1.5707963267948966d) * -1.0f + 1.0f);
            }
        };
        public static final TimeInterpolator easeOutSine = new TimeInterpolator() {
            public final float getInterpolation(float input) {
                // Computes sin(t * pi/2): 0.5 gives about 0.707.
                return 0.0f + 1.0f * ((float) Math.sin((double) (input / 1.0f) * 1.5707963267948966d));
            }
        };
    }
}
