/*
 * Frames a workspace thumbnail with a rounded, filled background and a stroked border, both drawn
 * under its child views. Two flags, current screen and drag-over, each animate with their own 200
 * ms animator. The current-screen change blends the border between its normal and selected
 * colours, and drag-over blends the background colour while slightly enlarging the frame.
 * onThemeChanged loads the colour pairs for dark or light mode and reapplies them, and the
 * ThumbnailContainer child with id thumbnail forwards its state changes here.
 */
package com.miui.home.launcher;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.miui.home.R;
import com.miui.home.launcher.util.Interpolators;

public class ThumbnailContainerBorder extends AutoLayoutThumbnailItem implements ThemeUtils.ThemeAware {

    private ThumbnailContainer thumbnailContainer;
    private float cornerRadius;
    private Paint backgroundPaint;
    private Paint borderPaint;
    private float strokeWidth;
    /**
     * Both flags start false, and the setters return early on an unchanged value, so repeated
     * calls do not restart an animation.
     */
    private boolean isCurrentScreen;
    private boolean isDragOver;
    private int normalBorderColor;
    private int selectedBorderColor;
    private int backgroundColor;
    private int dragBackgroundColor;
    private ArgbEvaluator colorEvaluator;
    private ValueAnimator dragOverAnimator;
    private ValueAnimator currentScreenAnimator;
    /**
     * Affects only the light-mode selected border colour; see onThemeChanged.
     */
    private boolean isDefaultScreen;

    public ThumbnailContainerBorder(final Context context, final AttributeSet set) {
        super(context, set);
        this.backgroundPaint = new Paint();
        this.borderPaint = new Paint();
        this.isDragOver = false;
        this.colorEvaluator = new ArgbEvaluator();
        this.dragOverAnimator = new ValueAnimator();
        this.currentScreenAnimator = new ValueAnimator();
        this.isDefaultScreen = false;
    }

    public ThumbnailContainerBorder(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        this.backgroundPaint = new Paint();
        this.borderPaint = new Paint();
        this.isDragOver = false;
        this.colorEvaluator = new ArgbEvaluator();
        this.dragOverAnimator = new ValueAnimator();
        this.currentScreenAnimator = new ValueAnimator();
        this.isDefaultScreen = false;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Colours are loaded first so the setColor calls at the end of this method apply the
        // theme's values.
        onThemeChanged();
        thumbnailContainer = (ThumbnailContainer)findViewById(R.id.thumbnail);
        dragOverAnimator.setDuration(200L);
        dragOverAnimator.setInterpolator(Interpolators.CubicInterpolators.easeOutCubic);
        dragOverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final float floatValue = (float)valueAnimator.getAnimatedValue();
                // The frame scale grows linearly with the animated value (0 gives 1.0, 0.5 gives
                // 1.0288, 1 gives 1.0576) while the background blends from its normal colour to
                // the drag colour.
                final float n = floatValue * 0.05760002f + 1.0f;
                backgroundPaint.setColor((int)colorEvaluator.evaluate(floatValue, (Object)backgroundColor, (Object)dragBackgroundColor));
                ThumbnailContainerBorder.this.setScaleX(n);
                ThumbnailContainerBorder.this.setScaleY(n);
                ThumbnailContainerBorder.this.invalidate();
            }
        });
        currentScreenAnimator.setDuration(200L);
        currentScreenAnimator.setInterpolator(Interpolators.CubicInterpolators.easeOutCubic);
        currentScreenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                // Value 0 is the normal border colour and 1 the selected one; the same animator
                // runs in both directions.
                borderPaint.setColor((int)colorEvaluator.evaluate((Float) valueAnimator.getAnimatedValue(), (Object)normalBorderColor, (Object)selectedBorderColor));
                ThumbnailContainerBorder.this.invalidate();
            }
        });
        cornerRadius = getResources().getDimension(R.dimen.edit_mode_border_raidus);
        strokeWidth = getResources().getDimension(R.dimen.edit_mode_workspace_thumbnail_border_normal_stroke_width);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(normalBorderColor);
    }

    Rect drawingRect;
    Rect innerRect;
    RectF outerRect;
    RectF innerRectF;

    {
        // Java runs this initializer right after the superclass constructor in both constructors,
        // so these reusable rects exist before any draw and dispatchDraw allocates nothing.
        this.drawingRect = new Rect();
        this.innerRect = new Rect();
        this.outerRect = new RectF();
        this.innerRectF = new RectF();
    }

    protected void dispatchDraw(final Canvas canvas) {
        getDrawingRect(this.drawingRect);
        // The background is the drawing rect inset by the full stroke, with its corner radius
        // shrunk by the same amount. The border path is inset by half the stroke, so the stroke
        // centred on it spans from the view edge to one stroke width inward. Example: a stroke of
        // 4 and a 0..200 rect give a background of 4..196 and a path at 2..198 whose stroke covers
        // 0..4 and 196..200, and a radius of 16 becomes 12 and 14.
        innerRect.set(Math.round(drawingRect.left + strokeWidth), Math.round(drawingRect.top + strokeWidth), Math.round(drawingRect.right - strokeWidth), Math.round(drawingRect.bottom - strokeWidth));
        outerRect.set(innerRect);
        innerRect.set(Math.round(drawingRect.left + strokeWidth / 2.0f), Math.round(drawingRect.top + strokeWidth / 2.0f), Math.round(drawingRect.right - strokeWidth / 2.0f), Math.round(drawingRect.bottom - strokeWidth / 2.0f));
        innerRectF.set(innerRect);
        canvas.drawRoundRect(outerRect, cornerRadius - strokeWidth, cornerRadius - strokeWidth, backgroundPaint);
        canvas.drawRoundRect(innerRectF, cornerRadius - strokeWidth / 2.0f, cornerRadius - strokeWidth / 2.0f, borderPaint);
        // Children draw last, on top of both the background and the border.
        super.dispatchDraw(canvas);
    }

    public void setIsCurrentScreen(boolean isCurrentScreen, final boolean b) {
        if (this.isCurrentScreen == isCurrentScreen) {
            return;
        }
        this.isCurrentScreen = isCurrentScreen;
        final int n = (isCurrentScreen ? 1 : 0) ;
        final Resources resources = getResources();
        int n2;
        if (n != 0) {
            n2 = R.dimen.edit_mode_workspace_thumbnail_border_current_stroke_width;
        }
        else {
            n2 = R.dimen.edit_mode_workspace_thumbnail_border_normal_stroke_width;
        }
        // The stroke width switches immediately to the current or normal dimension; only the
        // colour is animated.
        this.strokeWidth = resources.getDimension(n2);
        borderPaint.setStrokeWidth(strokeWidth);
        // Without animation the target colour is set directly and the view redrawn.
        if (!b) {
            final Paint borderPaint = this.borderPaint;
            int color;
            if (n != 0) {
                color = this.selectedBorderColor;
            }
            else {
                color = this.normalBorderColor;
            }
            borderPaint.setColor(color);
            this.invalidate();
            return;
        }
        if (n != 0) {
            this.currentScreenAnimator.setFloatValues(0.0f, 1.0f);
        }
        else {
            this.currentScreenAnimator.setFloatValues(1.0f, 0.0f);
        }
        this.currentScreenAnimator.start();
    }

    public void setOnDragOverScreen(final boolean isDragOver) {
        if (this.isDragOver == isDragOver) {
            return;
        }
        this.isDragOver = isDragOver;
        // Entering runs 0 to 1, growing the frame and moving to the drag background; leaving runs
        // 1 to 0.
        if (isDragOver) {
            dragOverAnimator.setFloatValues(0.0f, 1.0f);
            dragOverAnimator.start();
            return;
        }
        dragOverAnimator.setFloatValues(1.0f, 0.0f);
        dragOverAnimator.start();
    }

    @Override
    public final void onThemeChanged() {
        // Dark mode ignores isDefaultScreen; in light mode it chooses the selected border colour.
        if (ThemeUtils.isDarkMode()) {
            normalBorderColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_border_normal_color_dark);
            selectedBorderColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_border_selected_color_dark);
            backgroundColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_background_normal_color_dark);
            dragBackgroundColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_background_drag_color_dark);
        }
        else {
            normalBorderColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_border_normal_color);
            int selectedBorderColor;
            if (isDefaultScreen) {
                selectedBorderColor = getResources().getColor(R.color.default_screen_thumbnail_border_selected_color);
            }
            else {
                selectedBorderColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_border_selected_color);
            }
            this.selectedBorderColor = selectedBorderColor;
            backgroundColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_background_normal_color);
            dragBackgroundColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_background_drag_color);
        }
        // New colours reach both paints without animation. The border takes its colour from the
        // current-screen flag, and the background is set to the normal colour regardless of the
        // drag-over state.
        final Paint borderPaint = this.borderPaint;
        int color;
        if (isCurrentScreen) {
            color = selectedBorderColor;
        }
        else {
            color = normalBorderColor;
        }
        borderPaint.setColor(color);
        backgroundPaint.setColor(backgroundColor);
    }

    public void setDefaultScreenMode(final boolean isDefaultScreen) {
        this.isDefaultScreen = isDefaultScreen;
        // Reloads the colours so the new mode's selected colour takes effect at once.
        onThemeChanged();
    }

    public ThumbnailContainer getThumbnailContainer() {
        return this.thumbnailContainer;
    }
}
