package com.miui.home.launcher.util;

import android.view.MotionEvent;

/**
 * Hook that decides whether a touch event should be intercepted.
 */
public interface TouchInterceptor {
    boolean onInterceptTouch(MotionEvent motionEvent);
}
