package com.miui.zeus.columbus.util;

import android.graphics.Rect;
import android.view.View;

public class ViewUtils {
    /**
     * True when the view is shown and at least the given fraction of its area is on screen, for
     * example 0.5f for half of it.
     */
    public static boolean isViewVisible(View view, float fraction) {
        if (view == null || !view.isShown()) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        if (area <= 0) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        long visibleArea = (long) rect.width() * rect.height();
        return visibleArea >= fraction * area;
    }
}
