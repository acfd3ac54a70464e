/*
 * Draws a two-segment stroked path across its bounds. The middle point of the path is shifted
 * vertically by the current progress. setCaretProgress clamps and stores the value and asks for a
 * redraw, and draw reads it on every call. The intrinsic size is a 24 dp square, and the shared
 * paint draws a 2 dp stroke with round caps and joins, white unless setColor, setAlpha or a color
 * filter change it. The host sets the bounds and must be the drawable's callback for
 * invalidateSelf to reach it.
 */
package com.miui.home.launcher.pageindicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A stroked caret (a flat "v"). Progress -1 points it up, 0 draws a flat line and 1 points it
 * down; values in between bend it part of the way.
 */
public class CaretDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int size;
    private float caretProgress;

    public CaretDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel; at density 2.75, 24 dp is 66 px.
        size = (int) (24 * density + 0.5f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFFFFFFFF);
    }

    public void setCaretProgress(float progress) {
        // Clamped to the range -1 to 1, so 1.7 is stored as 1 and the middle point moves at most a
        // quarter of the height.
        caretProgress = Math.max(-1f, Math.min(1f, progress));
        invalidateSelf();
    }

    public float getCaretProgress() {
        return caretProgress;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float stroke = paint.getStrokeWidth();
        // A full stroke width is kept clear on each side, so the round caps are not cut off at the
        // bounds.
        float width = b.width() - stroke * 2;
        // The middle point moves by a quarter of the height each way.
        float halfDepth = b.height() / 4f;
        float left = b.left + stroke;
        float centerY = b.exactCenterY();
        path.reset();
        path.moveTo(left, centerY);
        // Screen y grows downward, so positive progress lowers the middle point; with a 24 px
        // height and progress 0.5, it sits 3 px below the centre.
        path.lineTo(left + width / 2, centerY + halfDepth * caretProgress);
        path.lineTo(left + width, centerY);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the stroke covers only part of the bounds and its alpha
        // can change.
        return PixelFormat.TRANSLUCENT;
    }
}
