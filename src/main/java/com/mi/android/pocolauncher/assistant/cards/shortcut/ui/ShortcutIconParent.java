/*
 * Layout that can block touch input to its children: when setItemClickable(false) is called, it
 * intercepts every touch event so no child receives it.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ShortcutIconParent extends LinearLayout {
    /**
     * Defaults to true, which gives normal LinearLayout touch handling.
     */
    private boolean itemClickable = true;

    public ShortcutIconParent(Context context) {
        super(context);
    }

    public ShortcutIconParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortcutIconParent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShortcutIconParent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setItemClickable(boolean clickable) {
        itemClickable = clickable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the gesture to this layout's own onTouchEvent instead of to the
        // children.
        if (itemClickable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only delegates to LinearLayout.
        return super.dispatchTouchEvent(ev);
    }
}
