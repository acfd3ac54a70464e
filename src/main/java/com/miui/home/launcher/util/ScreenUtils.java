/*
 * Converts sizes using the app's display metrics, which are fetched once when the class loads. It
 * also looks up the heights of the status and navigation bars and parses grid sizes from strings.
 * Unit codes 1 and 2 follow TypedValue's dip and sp; codes 6 and 7 divide by density, and code 8
 * is a dip scaled by screen height.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.miui.home.launcher.MainApplication;

import java.lang.reflect.Field;

public final class ScreenUtils {
    /**
     * Loading the class needs MainApplication's instance to exist already.
     */
    public static final DisplayMetrics sDisplayMetrics = MainApplication.getInstance().getResources().getDisplayMetrics();
    /**
     * Boxed so that null can mean not yet computed; unit 8 sets it once.
     */
    public static Float sDensityScale;
    /**
     * Last status bar height read successfully; it stays 0 until then.
     */
    public static int sStatusBarHeight;
    private static int sInvalidValue = -1;

    private static float applyDimensionByUnit(int unit, float value,
                                              DisplayMetrics metrics) {
        switch (unit) {
            case 1:
            case 2:
                return TypedValue.applyDimension(unit, value, metrics);
            // Every other code, including px, yields 0.
            case 3:
            case 4:
            case 5:
            default:
                return 0.0f;
            // Codes 6 and 7 divide pixels back down: 30 px at density 3 gives 10.
            case 6:
                return value / metrics.density;
            case 7:
                return value / metrics.scaledDensity;
            case 8:
                if (sDensityScale == null) {
                    // Computed from sDisplayMetrics rather than the metrics passed in, and cached:
                    // a screen 2400 px tall at density 3 gives 4800 / 3840 = 1.25, so 10 becomes
                    // 12.5 dip, which is 37.5 px.
                    sDensityScale = 2.0f * sDisplayMetrics.heightPixels
                            / (sDisplayMetrics.density * 1280.0f);
                }
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sDensityScale * value, metrics);
        }
    }

    /**
     * The cast truncates: 1.5 dp at density 2.75 is 4.125 px, returned as 4.
     */
    public static int dpToPx(float f) {
        return (int) applyDimensionByUnit(1, f, sDisplayMetrics);
    }

    public static int getDefaultTextSizePx() {
        return (int) applyDimensionByUnit(2, 12.0f, sDisplayMetrics);
    }

    /**
     * Divides f by scaledDensity and truncates: 30 at a scaledDensity of 3 gives 10.
     */
    public static int toPxByScaledDensity(float f) {
        return (int) applyDimensionByUnit(7, f, sDisplayMetrics);
    }

    /**
     * Reads a cells size such as "4x6" or "4*6" (columns, then rows) into cellCount. A string
     * without two numbers leaves cellCount unchanged.
     */
    public static void parseCellSize(String cellsSize, int[] cellCount) {
        // Splitting on runs of non-digits turns "4x6" and "4*6" into [4, 6]; a leading non-digit,
        // as in "-4x6", gives an empty first part that fails to parse; parts after the second are
        // ignored.
        String[] parts = cellsSize.trim().split("\\D+");
        if (parts.length >= 2) {
            try {
                int x = Integer.parseInt(parts[0]);
                int y = Integer.parseInt(parts[1]);
                // Both values are parsed before either is written, so a failed parse never leaves
                // cellCount half updated.
                cellCount[0] = x;
                cellCount[1] = y;
            } catch (NumberFormatException e) {
                // Not a size; the caller's values stay.
            }
        }
    }

    public static int getScreenWidth() {

        return sDisplayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        return sDisplayMetrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Reads the resource id from the platform's internal dimen class by reflection; any
            // failure is printed, and 0 is returned with sStatusBarHeight left as it was.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object obj = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            sStatusBarHeight = statusBarHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int identifier =
                resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, which gives a height of 0.
        if (identifier > 0) {
            return resources.getDimensionPixelSize(identifier);
        }
        return 0;
    }
}
