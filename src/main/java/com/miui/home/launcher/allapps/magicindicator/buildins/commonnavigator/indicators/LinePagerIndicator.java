/*
 * Draws a fixed-height rounded bar along the bottom of the view, its ends placed between two
 * titles' bounds by the pager's scroll offset. onPositionDataProvide has to come before
 * onPageScrolled, which otherwise returns without moving the bar. Each onPageScrolled recomputes
 * lineRect and the paint colour and invalidates; onDraw only paints that rect.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.miui.home.launcher.util.ScreenUtils;

import java.util.Arrays;
import java.util.List;

/**
 * A rounded line under the current tab title. While the pager moves, its start edge and its end
 * edge travel to the next title, each along its own interpolator, and its colour blends.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the title, less xOffset on each side. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the title edge to edge. */
    public static final int MODE_WRAP_CONTENT = 1;
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<Integer> colors;
    /**
     * The list it was handed, not a copy, so the navigator's later layouts update it in place.
     */
    private List<Rect> titleBounds;
    private int mode;
    private float xOffset;
    private float roundRadius;
    private final float lineHeight = ScreenUtils.dpToPx(3.0f);

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        this.titleBounds = titleBounds;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        if (this.titleBounds == null || this.titleBounds.isEmpty()) {
            return;
        }
        // Both indices are clamped to the last title, so on the last page the bar stays on that
        // title instead of reading past the list.
        Rect current = this.titleBounds.get(Math.min(position, this.titleBounds.size() - 1));
        Rect next = this.titleBounds.get(Math.min(position + 1, this.titleBounds.size() - 1));
        float inset = this.mode == MODE_MATCH_EDGE ? this.xOffset : 0.0f;
        // Start and end move separately: with current 100 to 200, next 220 to 300, offset 0.5,
        // linear curves and xOffset 10 in MATCH_EDGE, left is 110 + 60 = 170 and right 190 + 50 =
        // 240.
        float left = current.left + inset + (next.left - current.left) * this.startInterpolator.getInterpolation(positionOffset);
        float right = current.right - inset + (next.right - current.right) * this.endInterpolator.getInterpolation(positionOffset);
        // Uses the view's current height, so a resize takes effect on the next scroll call.
        this.lineRect.set(left, getHeight() - this.lineHeight, right, getHeight());
        if (this.colors != null && !this.colors.isEmpty()) {
            int size = this.colors.size();
            // Colours cycle through the list: with two colours, page 3 blends from the second to
            // the first. With no colours set, the paint keeps its colour.
            this.paint.setColor((Integer) EVALUATOR.evaluate(positionOffset,
                    this.colors.get(position % size), this.colors.get((position + 1) % size)));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(this.lineRect, this.roundRadius, this.roundRadius, this.paint);
    }
}
