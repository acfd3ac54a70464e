/*
 * Draws an ImageView's content clipped to a rounded rectangle the size of the view.
 * setCornerRadius stores the radius and redraws. onDraw rebuilds the clip path from the current
 * width and height on each draw, so a resize needs no extra call, and a radius of zero or less
 * draws the image unclipped.
 */
package com.miui.home.gamebooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is clipped to a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private int cornerRadius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(int radius) {
        // Redraws only on a real change, so setting the same radius again costs nothing.
        if (cornerRadius != radius) {
            cornerRadius = radius;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            // The clip holds for this draw, and super.onDraw then paints the image inside it.
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
