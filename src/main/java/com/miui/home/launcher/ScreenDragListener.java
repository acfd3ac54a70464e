package com.miui.home.launcher;

import android.view.MotionEvent;

/**
 * A pager that turns its pages while something is dragged over it: the drag controller reports the
 * pointer in the edge zone and a second finger that scrolls the pages.
 */
public interface ScreenDragListener {
    /** Width in pixels of the zone at each side that turns the page. */
    int getScrollZone();

    /** The drag entered an edge zone; direction 0 is the left edge, 1 the right. */
    boolean onEnterScrollArea(int x, int y, int direction);

    void onExitScrollArea();

    void scrollLeft();

    void scrollRight();

    void onSecondaryPointerDown(MotionEvent event, int pointerId);

    void onSecondaryPointerMove(MotionEvent event, int pointerId);

    void onSecondaryPointerUp(MotionEvent event, int pointerId);
}
