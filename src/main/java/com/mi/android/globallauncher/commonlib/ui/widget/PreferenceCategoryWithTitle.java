package com.mi.android.globallauncher.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A settings category shown with its title, in the library's category layout.
 */
public class PreferenceCategoryWithTitle extends LayoutPreferenceCategory {

    public PreferenceCategoryWithTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceCategoryWithTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
