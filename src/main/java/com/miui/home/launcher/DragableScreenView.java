/*
 * A pager of screens that turns to the neighbouring screen when, in one touch state, the pointer
 * lingers near a side edge. onTouchEvent posts a delayed ScrollTask through the shared Handler
 * once a move comes within 30 pixels of either edge, and cancels it if the pointer returns inside.
 * scrollZoneState records whether a task is pending. The task scrolls, then clears that state so
 * the edge can arm it again.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miui.home.R;

public class DragableScreenView extends ScreenView implements ScreenDragListener {

    protected DragableScreenView.ScrollTask scrollTask;
    protected Handler handler;
    /**
     * 0 means no ScrollTask is pending and 1 means one is posted; this keeps a stream of move
     * events from posting duplicates.
     */
    protected int scrollZoneState;
    private int scrollZone;

    public DragableScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public DragableScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler();
        scrollTask = new DragableScreenView.ScrollTask();
        scrollZoneState = 0;
        scrollZone = getResources().getDimensionPixelSize(R.dimen.scroll_zone);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        final int action = event.getAction() & 255;
        if(action != MotionEvent.ACTION_MOVE)
            return true;
        if(getTouchState() != 6)
            return true;
        int pointerIndex = event.findPointerIndex(activePointerId);
        int i = (int)event.getX(pointerIndex);
        // Inside the middle band, e.g. x=200 on a 480-wide view (band 30..450), a pending task is
        // cancelled; near an edge a task is posted only if none is pending.
        if(i >= 30 && i <= getWidth() - 30) {
            if(scrollZoneState != 1)
                return true;
            scrollZoneState = 0;
            handler.removeCallbacks(scrollTask);
            return true;
        }
        if(scrollZoneState != 0)
            return true;
        scrollZoneState = 1;
        // near the left edge scrolls back, near the right edge scrolls forward
        scrollTask.direction = i >= 30 ? 1 : 0;
        // The pointer must stay near the edge for 600 ms before the screen changes.
        handler.postDelayed(scrollTask, 600L);
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Each visible child's pending long press is cancelled whenever intercepting is toggled.
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        int childCount = getChildCount();
        for(int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if(view.getVisibility() == View.VISIBLE)
                view.cancelLongPress();
        }
    }

    @Override
    public void scrollToPrevious() {
        // While a scroll runs, stepping from nextScreen (the target) lets repeated calls keep
        // advancing; at the first screen nothing happens.
        if(!isScrolling()) {
            if(currentScreen > 0)
                snapToScreen(currentScreen - 1);
        } else
        if(nextScreen > 0)
            snapToScreen(nextScreen - 1);
    }

    @Override
    public void scrollToNext() {
        if(!isScrolling()) {
            if(currentScreen < getScreenCount() - 1)
                snapToScreen(currentScreen + 1);
        } else
        if(nextScreen < getScreenCount() - 1)
            snapToScreen(nextScreen + 1);
    }

    @Override
    public void handleTouchDown(MotionEvent motionevent, int i) {
         super.handleTouchDown(motionevent, i);
    }

    @Override
    public void handleTouchMove(MotionEvent motionevent, int i) {
         super.handleTouchMove(motionevent, i);
    }

    @Override
    public void handleTouchUp(MotionEvent motionevent, int i) {
        super.handleTouchUp(motionevent, i);
    }

    @Override
    public boolean canDragTo(int i, int j, int k) {
        return true;
    }

    @Override
    public boolean canScroll() {
        return true;
    }

    @Override
    public int getScrollZone() {
        return scrollZone;
    }

    protected final class ScrollTask implements Runnable{

        // fields
        int direction;

        // methods
        @Override
        public final void run() {
            if(direction == 0)
                scrollToPrevious();
            else
                scrollToNext();
            // Resetting lets a pointer still at the edge re-arm the task on its next move, turning
            // another screen each 600 ms.
            scrollZoneState = 0;
        }
    }
}
