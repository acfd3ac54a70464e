package com.miui.home.launcher;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The ring that the force-touch layer draws around a pressed icon. It grows with the pressure
 * between the start and menu thresholds, pops when the menu opens, and shrinks away (zoomOut)
 * when the icon has no menu.
 */
public class ForceTouchPressureCircle extends View {
    public final ValueAnimator zoomOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
    public final ValueAnimator menuShowAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
    /**
     * Whether lifting the finger may cut the zoom-out short: once half of it has played.
     */
    public boolean cancelable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private float zoom = 1.0f;
    private float menuProgress;

    public ForceTouchPressureCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        zoomOutAnimator.setDuration(300L);
        zoomOutAnimator.addUpdateListener(animation -> {
            zoom = (float) animation.getAnimatedValue();
            cancelable = animation.getAnimatedFraction() >= 0.5f;
            invalidate();
        });
        menuShowAnimator.setDuration(200L);
        menuShowAnimator.addUpdateListener(animation -> {
            menuProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    /**
     * Centres the ring on (x, y) of the parent.
     */
    public void setCenterXY(float x, float y) {
        ViewGroup.LayoutParams params = getLayoutParams();
        int width = params != null && params.width > 0 ? params.width : getWidth();
        int height = params != null && params.height > 0 ? params.height : getHeight();
        setTranslationX(x - width / 2.0f);
        setTranslationY(y - height / 2.0f);
    }

    /**
     * Inside a folder the ring is dark, to show on the folder's light background.
     */
    public void setIsInFolder(boolean inFolder) {
        paint.setColor(inFolder ? Color.DKGRAY : Color.WHITE);
        invalidate();
    }

    /**
     * pressure between start and menu sets how far the ring has grown.
     */
    public void setPressure(float pressure, float start, float menu) {
        progress = Math.max(0.0f, Math.min(1.0f, (pressure - start) / (menu - start)));
        invalidate();
    }

    public void setZoomOutAnimatorListenerAdapter(AnimatorListenerAdapter listener) {
        zoomOutAnimator.addListener(listener);
    }

    /**
     * Active: the ring shrinks away. Inactive: the ring is back to rest for the next press.
     */
    public void setPressureActive(boolean active) {
        if (active) {
            cancelable = false;
            zoomOutAnimator.start();
        } else {
            progress = 0.0f;
            zoom = 1.0f;
            menuProgress = 0.0f;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2.0f - paint.getStrokeWidth();
        // The ring grows from 60% to full size with the pressure and widens a little as the menu
        // opens, fading out at the same time.
        float radius = maxRadius * (0.6f + 0.4f * progress) * zoom * (1.0f + 0.1f * menuProgress);
        paint.setAlpha((int) (255 * (1.0f - menuProgress) * zoom));
        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius, paint);
    }
}
