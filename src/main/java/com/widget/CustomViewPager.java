/*
 * ViewPager whose paging can be disabled by setting touchBlocked, which makes it neither intercept
 * nor handle touches.
 */
package com.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    /**
     * Boxed, so assigning null makes both touch methods throw on unboxing.
     */
    public Boolean touchBlocked;

    public CustomViewPager(Context context) {
        super(context);
        this.touchBlocked = false;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchBlocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !touchBlocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // An IllegalArgumentException from the superclass is swallowed and the event is reported
        // as consumed.
        try {
            return !touchBlocked && super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
        return true;
    }

}
