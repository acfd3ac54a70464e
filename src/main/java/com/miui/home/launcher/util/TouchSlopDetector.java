/*
 * Tracks whether a touch is still near its down point and exposes the answer in the public active
 * flag.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class TouchSlopDetector {
    public boolean active;
    private float downX;
    private float downY;
    private int touchSlop;

    public TouchSlopDetector(Context context) {
        // The threshold is the truncated square root of the scaled slop, so a scaled slop of 24 px
        // gives 4.
        this.touchSlop = (int) Math.sqrt((double) ViewConfiguration.get(context).getScaledTouchSlop());
    }

    public final void onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                this.downX = event.getX();
                this.downY = event.getY();
                // Each down event resets the reference point and makes the touch active again.
                this.active = true;
                return;
            case 1:
            case 2:
                if (this.active) {
                    // The touch stays active while either axis has moved less than the threshold;
                    // once false it stays false until the next down, and cancel or other actions
                    // leave it unchanged.
                    this.active = Math.abs(this.downX - event.getX()) < ((float) this.touchSlop) || Math.abs(this.downY - event.getY()) < ((float) this.touchSlop);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
