package com.miui.launcher.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose subclasses may change the frame that layout gives them: setFrame passes
 * every new frame through correctFrame first.
 */
public class LauncherFrameLayout extends FrameLayout {
    public LauncherFrameLayout(Context context) {
        super(context);
    }

    public LauncherFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The frame to use instead of the given one, or null to keep it.
     */
    public Rect correctFrame(int left, int top, int right, int bottom) {
        return null;
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        Rect frame = correctFrame(left, top, right, bottom);
        if (frame != null) {
            return super.setFrame(frame.left, frame.top, frame.right, frame.bottom);
        }
        return super.setFrame(left, top, right, bottom);
    }
}
