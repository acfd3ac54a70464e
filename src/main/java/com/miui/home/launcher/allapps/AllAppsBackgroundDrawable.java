/*
 * Wraps one image drawable, passing bounds, intrinsic size and colour filter straight to it while
 * keeping the alpha itself. setAlpha only stores the value and invalidates, and draw copies it
 * onto the image before drawing, so the image holds the right alpha each time it is drawn.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.miui.home.R;

/**
 * The picture AllAppsRecyclerView draws behind an empty search result: the "nothing found"
 * illustration at its own size, drawn with the alpha the list gives it.
 */
public class AllAppsBackgroundDrawable extends Drawable {
    private final Drawable image;
    private int alpha = 255;

    public AllAppsBackgroundDrawable(Context context) {
        this.image = ContextCompat.getDrawable(context, R.drawable.search_none);
    }

    @Override
    public void draw(Canvas canvas) {
        // Pushed on every draw rather than in setAlpha, so the alpha in effect is always the
        // stored one.
        this.image.setAlpha(this.alpha);
        this.image.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        this.image.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return this.image.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.image.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return this.alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.image.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as TRANSLUCENT whatever the image or alpha, so whatever is behind is always
        // drawn first.
        return PixelFormat.TRANSLUCENT;
    }
}
