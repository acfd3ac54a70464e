/*
 * Scroll view that reports its vertical scroll offset to a listener during touch and keeps
 * reporting after the finger lifts, until the offset stops changing. The touch handler and the
 * polling handler share lastScrollY to tell when scrolling, a fling included, has come to rest.
 */
package com.mi.android.pocolauncher.assistant.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * @Desc the scroll event listener for  scroll view
 */

public class CustomScrollView extends ScrollView {

    private int lastScrollY;

    private ScrollListener scrollListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch event reports the offset before the scroll view handles that event, so the
        // reported value does not yet include the event's own movement.
        if (scrollListener != null) {
            lastScrollY = getScrollY();
            scrollListener.onScroll(lastScrollY);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Starts polling after the finger lifts, to follow any fling.
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0; // never auto-scroll to bring a focused child on screen
    }

    /**
     * Polls every 5 ms while the offset keeps moving: readings of 400, 430, 445 and 445 lead to
     * three more polls, and polling stops on the repeat. Every poll, the last one included, is
     * reported. The no-argument Handler constructor binds it to the Looper of the thread that
     * creates the view.
     */
    private Handler scrollHandler = new Handler() {
        @Override public final void handleMessage(Message msg) {
            int scrollY = getScrollY();

            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
            }

            if (scrollListener != null) {
                scrollListener.onScroll(scrollY);
            }
        }
    };

    public interface ScrollListener {
        /**
         * This class ignores the returned float.
         */
        float onScroll(int scrollY);
    }
}
