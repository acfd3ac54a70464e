/*
 * Bundles a view with its AccessibilityManager, four scale values that start at 1, and a pressed
 * state that starts at 0, all set in the constructor.
 */
package com.miui.home.launcher.util;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

public final class ViewAccessibilityHelper {
    public final float[] scales;
    public final AccessibilityManager accessibilityManager;
    public final View view;
    public int pressedState;

    public ViewAccessibilityHelper(View view) {
        pressedState = 0;
        this.view = view;
        scales = new float[]{1f, 1f, 1f, 1f};
        accessibilityManager = (AccessibilityManager) view.getContext().getSystemService("accessibility");
    }
}
