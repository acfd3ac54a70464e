package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds the workspace pages; the launcher pads it above the navigation bar and
 * slides or fades it as a whole when the scene screen or a folder comes up.
 */
public class ScreenContent extends FrameLayout {
    public ScreenContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
