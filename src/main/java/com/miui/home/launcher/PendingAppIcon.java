/*
 * Draws an app icon with a progress overlay: each new drawable is also kept as a bitmap, and every
 * draw scales that bitmap to the view and hands it to ProgressIconPainter with the current
 * progress. Progress is animated by attaching a ProgressUpdateListener to progressAnimator, which
 * moves the value from a start by a delta.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miui.home.launcher.util.BitmapUtils;

public class PendingAppIcon extends ImageView {
    public ValueAnimator progressAnimator;
    private Bitmap bitmap;
    public int progress;

    public PendingAppIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs for a fixed 1000 ms; ProgressUpdateListener reads only its fraction, so the 0-to-1
        // int values never become progress.
        progressAnimator = ValueAnimator.ofInt(0, 1);
        progressAnimator.setDuration(1000);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = BitmapUtils.drawableToBitmap(drawable);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidateOnAnimation();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (bitmap != null) {
            canvas.save();
            // Maps bitmap pixels onto the view; for example, a 96 px bitmap in a 144 px wide view
            // scales by 1.5.
            canvas.scale(((float) getWidth()) / ((float) bitmap.getWidth()), ((float) getHeight()) / ((float) bitmap.getHeight()));
            getContext();
            ProgressIconPainter.drawProgress(canvas, bitmap, progress);
            canvas.restore();
        }
    }

    /**
     * Moves the shown progress from start by delta as the progress animation runs.
     */
    public static final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final PendingAppIcon icon;
        private final int start;
        private final int delta;

        public ProgressUpdateListener(PendingAppIcon icon, int start, int delta) {
            this.icon = icon;
            this.start = start;
            this.delta = delta;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // With start 20 and delta 50, a fraction of 0.5 gives 45; the int cast drops any
            // fractional step.
            icon.setProgress(start + (int) (animation.getAnimatedFraction() * delta));
        }
    }
}
