/*
 * Turns stylus touches made with the secondary button held into one callback per press.
 * onTouchEvent keeps secondaryPressed as the button state it last accepted. It calls
 * onSecondaryClick when the button is down at touch-down, or when it becomes pressed during a move
 * inside the view plus touch slop. Releasing the button during a move, lifting or cancelling
 * clears the flag and returns false.
 */
package com.miui.home.launcher;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.miui.home.launcher.util.LauncherUtils3;

public final class SecondaryClickDetector {
    private SecondaryClickCallback callback;
    private final float touchSlop;
    private View view;
    boolean secondaryPressed;

    public SecondaryClickDetector(SecondaryClickCallback callback, View obj) {
        this.callback = callback;
        this.view = obj;
        if (this.view != null) {
            // Without a view, the static touch slop, which is not scaled for display density, is
            // used.
            this.touchSlop = ViewConfiguration.get(this.view.getContext()).getScaledTouchSlop();
        } else {
            this.touchSlop = ViewConfiguration.getTouchSlop();
        }
    }

    public final boolean onTouchEvent(MotionEvent event) {
        boolean secondaryButton = isSecondaryButton(event);
        switch (event.getAction()) {
            // MotionEvent action codes: 0 is down, 2 move, 1 up and 3 cancel.
            case 0:
                secondaryPressed = secondaryButton;
                if (secondaryPressed) {
                    return callback.onSecondaryClick();
                }
                break;
            case 2:
                // Moves outside the view, expanded by touchSlop, are ignored and leave
                // secondaryPressed unchanged.
                if (!LauncherUtils3.pointInView(view, event.getX(), event.getY(), touchSlop)) {
                    return false;
                }
                if (!secondaryPressed && secondaryButton) {
                    secondaryPressed = true;
                    return callback.onSecondaryClick();
                } else if (secondaryPressed && !secondaryButton) {
                    secondaryPressed = false;
                    return false;
                }
                break;
            case 1:
            case 3:
                if (secondaryPressed) {
                    secondaryPressed = false;
                    return false;
                }
                break;
        }
        return false;
    }

    // Stylus touch with its secondary button held down
    private static boolean isSecondaryButton(MotionEvent event) {
        return event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS && (event.getButtonState() & MotionEvent.BUTTON_SECONDARY) == MotionEvent.BUTTON_SECONDARY;
    }

    public interface SecondaryClickCallback {
        boolean onSecondaryClick();
    }
}
