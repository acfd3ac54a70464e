/*
 * Gives a view a larger touch target: gestures that start inside the outer bounds are forwarded to
 * the view, translated into its coordinates. A gesture that starts inside the inner bounds keeps
 * its relative position. One that starts between the inner and outer bounds is pinned to the
 * view's centre for the whole gesture.
 */
package com.miui.home.launcher.util;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

public final class ExpandedTouchDelegate extends TouchDelegate {
    private static final Rect EMPTY_RECT = new Rect();
    public float expansion;
    private View delegateView;
    private boolean insideOuter;
    public final RectF innerBounds;
    private boolean useCenterPoint;
    public final RectF outerBounds;

    public ExpandedTouchDelegate(View delegateView) {
        // The base class gets an empty rectangle because this class does its own hit testing in
        // onTouchEvent.
        super(EMPTY_RECT, delegateView);
        this.delegateView = delegateView;
        this.innerBounds = new RectF();
        this.outerBounds = new RectF();
    }

    public final boolean onTouchEvent(MotionEvent event) {
        boolean hasEventForDelegate = false;
        switch (event.getAction()) {
            case 0:
                // Action 0 is a down event and is the only point where a gesture is claimed; move,
                // up and cancel (2, 1, 3) are forwarded only if the down was claimed.
                this.insideOuter = this.outerBounds.contains(event.getX(), event.getY());
                if (!this.insideOuter) {
                    return false;
                }
                this.useCenterPoint = !this.innerBounds.contains(event.getX(), event.getY());
                hasEventForDelegate = true;
                break;
            case 1:
            case 3:
                hasEventForDelegate = this.insideOuter;
                // Up and cancel end the gesture, so later stray moves are not forwarded.
                this.insideOuter = false;
                break;
            case 2:
                hasEventForDelegate = this.insideOuter;
                break;
        }
        if (!hasEventForDelegate) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (this.useCenterPoint) {
            event.setLocation(this.innerBounds.width() / 2f, this.innerBounds.height() / 2f);
        } else {
            // innerBounds must be in the same coordinates as the event; an event at (120, 40) with
            // inner left 100 and top 30 reaches the view as (20, 10).
            event.offsetLocation(-this.innerBounds.left, -this.innerBounds.top);
        }
        boolean result = this.delegateView.dispatchTouchEvent(event);
        // The event object still belongs to the caller's dispatch, so its original location is put
        // back after forwarding.
        event.setLocation(x, y);
        return result;
    }
}
