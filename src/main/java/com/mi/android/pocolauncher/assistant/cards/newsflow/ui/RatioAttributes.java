/*
 * Reads the ratioXY float from the XML attributes and the default style into ratio. When the
 * attribute is absent, ratio is -1, which ResizeFrameLayout treats as no fixed ratio.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mi.android.pocolauncher.assistant.R;

public final class RatioAttributes {

    float ratio;

    private int[] attributeIds = new int[]{
            R.attr.ratioXY,
    };

    public RatioAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, attributeIds, defStyleAttr, 0);
        ratio = a.getFloat(0, -1.0f);
        a.recycle();
    }
}
