package com.miui.home.launcher.allapps.hideapps;

import android.view.MotionEvent;

/**
 * A page of the hidden-apps screens. The page that holds it forwards its own enter, exit, pause
 * and resume, and asks it whether the drawer may take a swipe back: isAtTop for the page as a
 * whole, interceptTouchEvent for one touch.
 */
public interface HideAppsPage {
    void onEnter();

    void onExit();

    void onPause();

    void onResume();

    boolean isAtTop();

    boolean interceptTouchEvent(MotionEvent motionEvent);
}
