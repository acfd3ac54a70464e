/*
 * Draws the guide dot: a translucent blue filled circle with a smaller opaque white circle at its
 * centre. setAlpha scales both paints by the same factor.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.miui.home.R;

public class HideAppsGuideDrawable extends Drawable {
    private static final int ALPHA_INSIDE_PAINT = 255;
    private static final int ALPHA_OUTSIDE_PAINT = 155;
    private Paint mInsidePaint = new Paint();
    private Paint mOutsidePaint = new Paint();

    public HideAppsGuideDrawable(Context context) {
        this.mOutsidePaint.setColor(context.getResources().getColor(R.color.guide_view_blue));
        this.mOutsidePaint.setAntiAlias(true);
        this.mOutsidePaint.setAlpha(155);
        // -1 is the ARGB int with every channel full, that is opaque white.
        this.mInsidePaint.setColor(-1);
        this.mInsidePaint.setAntiAlias(true);
        this.mInsidePaint.setAlpha(255);
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn once the inside alpha is 0, for example after setAlpha(0).
        if (Float.compare(this.mInsidePaint.getAlpha(), 0.0F) != 0) {
            int width = this.getBounds().width();
            // Radius and centre come from the width alone, measured from the canvas origin rather
            // than the bounds' left and top. Width 100 gives an outer circle of radius 50 at (50,
            // 50) and an inner radius of 100 / 5 = 20; the division is integer, so width 101 also
            // gives 50.
            float radius = width / 2;
            canvas.drawCircle(radius, radius, radius, this.mOutsidePaint);
            canvas.drawCircle(radius, radius, width / 5, this.mInsidePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Each paint keeps its base alpha as a share of the given value. setAlpha(128) gives
        // inside 128 * 255 / 255 = 128 and outside 128 * 155 / 255 = 77 after integer division.
        this.mInsidePaint.setAlpha(alpha * 255 / 255);
        this.mOutsidePaint.setAlpha(alpha * 155 / 255);
        this.invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
