/*
 * Holds stateless helpers for views and values: API-level flags, power-save lookup, color blending
 * and pixel conversions. It also maps coordinates between a view and an ancestor, compares
 * component-key lists, and reads or writes one launcher preference. The geometry helpers reuse
 * static scratch arrays and matrices, so calls to them must not overlap across threads.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class LauncherUtils2 {
    /**
     * Evaluated once when the class loads, from the running platform's SDK level.
     */
    public static final boolean AT_LEAST_LOLLIPOP_MR1 = VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1;
    public static final boolean AT_LEAST_M = VERSION.SDK_INT >= VERSION_CODES.M;
    public static final boolean AT_LEAST_N = VERSION.SDK_INT >= VERSION_CODES.N;
    public static final boolean AT_LEAST_N_MR1 = VERSION.SDK_INT >= VERSION_CODES.N_MR1;
    private static final int[] locationA = new int[2];
    private static final int[] locationB = new int[2];
    /**
     * Lazily captures everything between leading and trailing runs of whitespace, including
     * Unicode space characters.
     */
    private static final Pattern TRIM_PATTERN = Pattern.compile("^[\\s\\p{javaSpaceChar}]*(.*?)[\\s\\p{javaSpaceChar}]*$");
    private static final float[] tmpPoints = new float[2];
    private static final Matrix tmpMatrix = new Matrix();
    private static final Matrix tmpInverseMatrix = new Matrix();

    public static boolean isPowerSaveMode(Context context) {
        return ((PowerManager) context.getSystemService("power")).isPowerSaveMode();
    }

    /**
     * Returns the vector from fromView's visual center to toView's, in window pixels and using
     * scaled sizes. Example: A at (10,20), 100x100, scale 1 has its center at (60,70). B at
     * (200,20), 50x50, scale 2 has its center at (250,70). The result is (190,0).
     */
    public static int[] getCenterOffset(View fromView, View toView) {
        fromView.getLocationInWindow(locationA);
        toView.getLocationInWindow(locationB);
        locationA[0] = (int) ((float) locationA[0] + ((float) fromView.getMeasuredWidth() * fromView.getScaleX()) / 2.0f);
        locationA[1] = (int) ((float) locationA[1] + ((float) fromView.getMeasuredHeight() * fromView.getScaleY()) / 2.0f);
        locationB[0] = (int) ((float) locationB[0] + ((float) toView.getMeasuredWidth() * toView.getScaleX()) / 2.0f);
        locationB[1] = (int) ((float) locationB[1] + ((float) toView.getMeasuredHeight() * toView.getScaleY()) / 2.0f);
        return new int[]{locationB[0] - locationA[0], locationB[1] - locationA[1]};
    }

    public static float clamp01(float f) {
        return Math.max(0.0f, Math.min(f, 1.0f));
    }

    // Interpolates each ARGB channel linearly from a to b by fraction f.
    public static int blendColors(float f, int a, int b) {
        int a2 = (a >> 24) & 255;
        int r1 = (a >> 16) & 255;
        int g1 = (a >> 8) & 255;
        int b1 = a & 255;
        // Each channel is a + (b - a) * f, truncated toward zero. Example: f = 0.5 between
        // 0xFF000000 and 0xFFFFFFFF gives 127 per color channel, so 0xFF7F7F7F. The result is
        // exact only for f in [0,1].
        return ((((int) ((((float) ((b >> 24) & 255)) - ((float) a2)) * f)) + a2) << 24) | ((((int) ((((float) ((b >> 16) & 255)) - ((float) r1)) * f)) + r1) << 16) | ((((int) ((((float) ((b >> 8) & 255)) - ((float) g1)) * f)) + g1) << 8) | (((int) ((((float) (b & 255)) - ((float) b1)) * f)) + b1);
    }

    /**
     * Walks up from descendant, applying each view's scroll, matrix and position to coord in
     * place. It stops before the ancestor's own transform is applied, or at the root if ancestor
     * is not reached. It returns the product of every visited view's scaleX.
     */
    public static float mapCoordsToAncestor(View descendant, View ancestor, int[] coord, boolean includeRoot) {
        tmpPoints[0] = (float) coord[0];
        tmpPoints[1] = (float) coord[1];
        View v = descendant;
        float scale = 1.0f;
        while (!(v == ancestor || v == null)) {
            // When includeRoot is false, the descendant's own scroll is not subtracted.
            if (!(v == descendant && !includeRoot)) {
                tmpPoints[0] = tmpPoints[0] - ((float) v.getScrollX());
                tmpPoints[1] = tmpPoints[1] - ((float) v.getScrollY());
            }
            v.getMatrix().mapPoints(tmpPoints);
            tmpPoints[0] = tmpPoints[0] + ((float) v.getLeft());
            tmpPoints[1] = tmpPoints[1] + ((float) v.getTop());
            scale *= v.getScaleX();
            if (v.getParent() == null || !(v.getParent() instanceof View)) {
                v = null;
            } else {
                v = (View) v.getParent();
            }
        }
        coord[0] = Math.round(tmpPoints[0]);
        coord[1] = Math.round(tmpPoints[1]);
        return scale;
    }

    /**
     * Inverse of the mapping above: it turns a point in ancestor space into descendant space. It
     * builds the full descendant-to-ancestor matrix, including the ancestor's scroll, then inverts
     * it. Precondition: ancestor must be in descendant's parent chain.
     */
    public static void mapCoordsInto(View descendant, View ancestor, int[] coord) {
        tmpMatrix.reset();
        View v = descendant;
        while (v != ancestor) {
            tmpMatrix.postTranslate((float) (-v.getScrollX()), (float) (-v.getScrollY()));
            tmpMatrix.postConcat(v.getMatrix());
            tmpMatrix.postTranslate((float) v.getLeft(), (float) v.getTop());
            v = (View) v.getParent();
        }
        tmpMatrix.postTranslate((float) (-v.getScrollX()), (float) (-v.getScrollY()));
        tmpMatrix.invert(tmpInverseMatrix);
        tmpPoints[0] = (float) coord[0];
        tmpPoints[1] = (float) coord[1];
        tmpInverseMatrix.mapPoints(tmpPoints);
        coord[0] = Math.round(tmpPoints[0]);
        coord[1] = Math.round(tmpPoints[1]);
    }

    public static int dipToPx(float dipValue, DisplayMetrics displayMetrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, displayMetrics));
    }

    /**
     * Truncates after adding 0.5, while dipToPx rounds. Example: density 2.75 and 3 dp give 8.25,
     * and both methods give 8.
     */
    public static int dpToPx(Context context, double dpValue) {
        return (int) ((context.getResources().getDisplayMetrics().density * dpValue) + 0.5d);
    }

    public static String trimString(CharSequence token) {
        if (token == null) {
            return null;
        }
        return TRIM_PATTERN.matcher(token).replaceAll("$1");
    }

    /**
     * Order-insensitive check: the sizes must match and every key of the second list must appear
     * in the first. Multiplicity is not compared, so [a,a,b] and [a,b,b] count as the same.
     */
    public static boolean hasSameComponentKeys(List<ComponentKey> componentKeys1, List<ComponentKey> componentKeys2) {
        if (componentKeys1 == null && componentKeys2 == null) {
            return true;
        }
        if (componentKeys1 == null || componentKeys2 == null) {
            return false;
        }
        if (componentKeys1.size() != componentKeys2.size()) {
            return false;
        }
        for (int i = 0; i < componentKeys1.size(); i++) {
            if (!componentKeys1.contains(componentKeys2.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static void setUseLetterFastScrollBar(Boolean useLetterFastScrollBar) {
        DefaultPrefManager.sInstance.putBoolean("use_letter_fast_scroll_bar", useLetterFastScrollBar);
    }

    public static boolean isUseLetterFastScrollBar() {
        // Defaults to false until setUseLetterFastScrollBar stores a value.
        return DefaultPrefManager.sInstance.getBoolean("use_letter_fast_scroll_bar", false);
    }

    public static List<AppInfo> filterVisibleItems(List<AppInfo> items) {
        List<AppInfo> filteredItems = new ArrayList();
        // Iterates over a copy of the list. Only items that are not hidden are kept, in their
        // original order.
        for (AppInfo itemInfo2 : new ArrayList<>(items)) {
            if (!itemInfo2.hidden) {
                filteredItems.add(itemInfo2);
            }
        }
        return filteredItems;
    }
}
