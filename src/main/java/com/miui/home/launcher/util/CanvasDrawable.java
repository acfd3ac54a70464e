/*
 * Lets an object paint onto a canvas and report whether it drew anything.
 */
package com.miui.home.launcher.util;

import android.graphics.Canvas;

public interface CanvasDrawable {
    boolean draw(Canvas canvas);
}
