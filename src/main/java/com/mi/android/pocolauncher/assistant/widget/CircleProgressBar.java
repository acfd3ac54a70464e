/*
 * Custom view that draws progress as a stroked circular arc, starting at the top and sweeping
 * clockwise in proportion to progress over max. setProgress stores the value and requests a
 * redraw, and onDraw works out the circle from the canvas size and the padding.
 */
package com.mi.android.pocolauncher.assistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mi.android.globallauncher.commonlib.util.DisplayUtils;
import com.mi.android.pocolauncher.assistant.R;

public class CircleProgressBar extends View {

    private Paint paint;

    private int progress;

    private int max;

    private int strokePadding;

    public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.8f);
        paint.setColor(getResources().getColor(R.color.ms_gadget_clear_progress));
        paint.setAntiAlias(true);
        // Inset between the view's horizontal edge and the circle.
        strokePadding = DisplayUtils.dpToPx(context, 6.0f);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centreX = canvas.getWidth() / 2;
        float centreY = canvas.getHeight() / 2;
        // The radius comes from the width only: a width of 100px with 12px padding gives centre 50
        // and radius 38, so the oval spans 38px on each side of the centre.
        float ovalSize = centreX - strokePadding;

        RectF oval = new RectF(centreX - ovalSize, centreY - ovalSize, centreX + ovalSize,
                                centreY + ovalSize);

        // The draw filter turns on anti-aliasing and bitmap filtering for the canvas. The arc
        // below starts at -90 degrees, which is 12 o'clock, because drawArc measures angles
        // clockwise from 3 o'clock.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint
                .FILTER_BITMAP_FLAG));
        // Integer math before the cast: progress 25, max 100 gives a sweep of 90 degrees, and
        // fractional degrees are dropped. While max is still zero the sweep is zero.
        canvas.drawArc(oval, -90, max == 0 ? 0f : (float) (360 * progress / max), false, paint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return this.progress;
    }

    /**
     * This does not invalidate, so a new max shows only at the next redraw, such as the one the
     * next setProgress triggers.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return this.max;
    }
}
