/*
 * Holds a banner's width and height in dips and converts each to pixels with the current screen
 * density.
 */
package com.miui.zeus.columbus.ad.bannerad;

import android.content.Context;
import android.util.TypedValue;

/** A banner size in dips. */
public class AdSize {
    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidthInPixels(Context context) {
        return toPixels(mWidth, context);
    }

    public int getHeightInPixels(Context context) {
        return toPixels(mHeight, context);
    }

    /**
     * The cast truncates: 33 dips at density 1.5 give 49.5, so 49 pixels, while 50 dips at 2.0
     * give exactly 100.
     */
    private static int toPixels(int dips, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                context.getResources().getDisplayMetrics());
    }
}
