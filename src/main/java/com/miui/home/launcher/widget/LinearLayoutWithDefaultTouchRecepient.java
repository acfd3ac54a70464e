package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.home.R;

/**
 * A LinearLayout that hands touches no child takes to its pattern pad (the descendant with id
 * lockPattern), so a pattern can be started beside the dots as well.
 */
public class LinearLayoutWithDefaultTouchRecepient extends LinearLayout {
    private final Rect tempRect = new Rect();

    public LinearLayoutWithDefaultTouchRecepient(Context context) {
        super(context);
    }

    public LinearLayoutWithDefaultTouchRecepient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View recipient = findViewById(R.id.lockPattern);
        if (recipient == null) {
            return super.dispatchTouchEvent(ev);
        }
        if (super.dispatchTouchEvent(ev)) {
            return true;
        }
        // No child took the touch: it goes to the pattern pad, in the pad's coordinates.
        this.tempRect.set(0, 0, 0, 0);
        offsetRectIntoDescendantCoords(recipient, this.tempRect);
        ev.setLocation(ev.getX() + this.tempRect.left, ev.getY() + this.tempRect.top);
        return recipient.dispatchTouchEvent(ev);
    }
}
