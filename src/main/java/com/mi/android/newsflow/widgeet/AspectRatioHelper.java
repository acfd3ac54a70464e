/*
 * Reads one float attribute when constructed, from the given attributes or the default style, and
 * keeps it in a package-visible field.
 */
package com.mi.android.newsflow.widgeet;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mi.android.newsflow.R;

/**
 * Reads the ratioXY attribute (height / width) of a ResizeFrameLayout.
 */
final class AspectRatioHelper {

    float ratio;

    AspectRatioHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.ratioXY}, defStyleAttr, 0);
        // Index 0 is the only entry of the requested array; -1 is stored when the attribute is not
        // set.
        ratio = a.getFloat(0, -1.0f);
        a.recycle();
    }
}
