/*
 * A LinearLayout whose size is always the LauncherConfig customize layout width and height, read
 * anew on each measure pass.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.miui.home.launcher.LauncherConfig;

public class CustomizeSizeLinearLayout extends LinearLayout {
    public CustomizeSizeLinearLayout(Context context) {
        super(context);
    }

    public CustomizeSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizeSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomizeSizeLinearLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Parent constraints are ignored, forcing the LauncherConfig width and height.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against these exact bounds, so match_parent children fill the
        // configured box. For example, 300 by 400 yields a 300x400 layout.
        super.onMeasure(MeasureSpec.makeMeasureSpec(LauncherConfig.getCustomizeLayoutWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(LauncherConfig.getCustomizeLayoutHeight(), MeasureSpec.EXACTLY));
    }
}
