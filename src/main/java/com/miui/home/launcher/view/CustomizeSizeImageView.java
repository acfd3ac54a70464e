/*
 * An ImageView whose size is always the LauncherConfig customize image width and height. The
 * values are read on each measure pass, so a new config value applies at the next layout.
 */
package com.miui.home.launcher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miui.home.launcher.LauncherConfig;

@SuppressLint("AppCompatCustomView")
public class CustomizeSizeImageView extends ImageView {
    public CustomizeSizeImageView(Context context) {
        super(context);
    }

    public CustomizeSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizeSizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomizeSizeImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Parent constraints are ignored, so the size always comes from LauncherConfig.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With EXACTLY specs, ImageView keeps these sizes as given. For example, 120 by 90 yields
        // a 120x90 view, whatever room the parent offers.
        super.onMeasure(MeasureSpec.makeMeasureSpec(LauncherConfig.getCustomizeImageWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(LauncherConfig.getCustomizeImageHeight(), MeasureSpec.EXACTLY));
    }
}
