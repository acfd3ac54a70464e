/*
 * Draws a soft shadow behind a clicked item by painting one bitmap twice at low alpha: once at the
 * origin and once shifted down by mHighShift. setBitmap swaps the bitmap and triggers a redraw.
 * FADE_INTERPOLATOR gives callers a curve that rises fast, holds, then fades.
 */
package com.miui.home.launcher;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewDebug;

import com.miui.home.R;

public class ClickShadowView extends View {
    public static final TimeInterpolator FADE_INTERPOLATOR;
    private Bitmap mBitmap;
    private final Paint mPaint;
    @ViewDebug.ExportedProperty(category = "launcher")
    private final float mBlurSize;
    @ViewDebug.ExportedProperty(category = "launcher")
    private final float mHighShift;

    static {
        // The curve rises from 0 to 1 over t in [0, 0.05), holds at 1 until 0.3, then falls
        // linearly to 0 at t = 1. For example, t = 0.65 gives 0.35 / 0.7 = 0.5.
        FADE_INTERPOLATOR = new TimeInterpolator() {
            @Override
            public float getInterpolation(float t) {
                if (t < 0.05f) {
                    return t / 0.05f;
                }
                if (t < 0.3f) {
                    return 1.0f;
                }
                return (1.0f - t) / 0.7f;
            }
        };
    }

    public ClickShadowView(Context context) {
        super(context);
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mPaint.setColor(Color.RED);
        mBlurSize = getResources().getDimension(R.dimen.blur_size_click_shadow);
        mHighShift = getResources().getDimension(R.dimen.click_shadow_high_shift);
    }

    public int getExtraSize() {
        // The extra margin is three blur sizes; a 4 px blur gives 12.
        return (int) (mBlurSize * 3.0f);
    }

    public final boolean setBitmap(Bitmap bitmap) {
        // Passing the same bitmap reference returns false and skips the invalidate.
        if (bitmap == mBitmap) {
            return false;
        }
        mBitmap = bitmap;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            // The faint copy (alpha 30 of 255) is drawn at the origin and the stronger copy (60)
            // is offset downward. The red paint color shows only for ALPHA_8 bitmaps, which
            // drawBitmap tints with it.
            mPaint.setAlpha(30);
            canvas.drawBitmap(mBitmap, 0.0f, 0.0f, mPaint);
            mPaint.setAlpha(60);
            canvas.drawBitmap(mBitmap, 0.0f, mHighShift, mPaint);
        }
    }
}
