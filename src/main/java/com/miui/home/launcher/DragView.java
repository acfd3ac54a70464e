package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * The floating picture of one dragged view. It lives in the DragLayer, follows the pointer by its
 * translation (the pointer stays at the registration point), and when the drop is over it flies
 * to the place the target gave it (a location, a view, or the target's hit view) and leaves the
 * drag layer. The dragged view itself stays available as the content.
 */
public class DragView extends View {
    final DragLayer dragLayer;
    private final View content;
    private final ItemInfo info;
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final boolean animate;
    private final int originX;
    private final int originY;
    private final int registrationX;
    private final int registrationY;
    private final int pileOffset;
    private int lastX;
    private int lastY;
    private float gatherProgress = 1.0f;
    private DropTarget dropTarget;
    private View targetView;
    private float[] targetLocation;
    private float targetScale = -1.0f;
    private int visualizeOffsetX;
    private int visualizeOffsetY;
    private boolean fakeTargetMode;
    private boolean fadeoutMode;
    private Runnable onAnimationEndCallback;
    private Runnable onRemoveCallback;
    private ValueAnimator dropAnimator;

    /**
     * touchOffsetX/Y is where the pointer touched the view; the registration point is where the
     * drag view is held, which differs only for touch multi-drags (held by the centre): those views
     * then glide from their own place to the pointer.
     */
    public DragView(DragLayer dragLayer, View view, boolean animate, ItemInfo info, int touchOffsetX, int touchOffsetY, int downX, int downY, int registrationX, int registrationY, float scale, float rotation, int index, boolean isMultiDrag, CellContainer container) {
        super(dragLayer.getContext());
        this.dragLayer = dragLayer;
        this.content = view;
        this.info = info;
        this.animate = animate;
        this.bitmap = DragController.createDragBitmap(view);
        this.originX = downX - touchOffsetX;
        this.originY = downY - touchOffsetY;
        this.registrationX = registrationX;
        this.registrationY = registrationY;
        // Several views are stacked with a small step, the first on top.
        this.pileOffset = isMultiDrag ? Math.round(index * 3 * getResources().getDisplayMetrics().density) : 0;
        setPivotX(0.0f);
        setPivotY(0.0f);
        setScaleX(scale);
        setScaleY(scale);
        setRotation(rotation);
        // Measured at once: a drop that follows the start at once (startDragTo) reads the size before a layout pass.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap != null ? bitmap.getWidth() : 0, bitmap != null ? bitmap.getHeight() : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        }
    }

    public final ItemInfo getDragInfo() {
        return info;
    }

    public final View getContent() {
        return content;
    }

    public final int getRegistrationX() {
        return registrationX;
    }

    public final int getRegistrationY() {
        return registrationY;
    }

    /**
     * Adds the view to the drag layer with the pointer at (x, y).
     */
    public final void show(int x, int y) {
        lastX = x;
        lastY = y;
        dragLayer.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        if (originX + registrationX != x || originY + registrationY != y) {
            ValueAnimator gather = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(200L);
            gather.addUpdateListener(animation -> {
                gatherProgress = (float) animation.getAnimatedValue();
                updatePosition();
            });
            gatherProgress = 0.0f;
            gather.start();
        }
        updatePosition();
        if (animate) {
            // A short pop tells the user the item was picked up.
            float scale = getScaleX();
            setScaleX(scale * 0.9f);
            setScaleY(scale * 0.9f);
            animate().scaleX(scale).scaleY(scale).setDuration(150L).start();
        }
    }

    public final void move(int x, int y) {
        lastX = x;
        lastY = y;
        if (dropAnimator == null) {
            updatePosition();
        }
    }

    private void updatePosition() {
        float x = lastX - registrationX + pileOffset;
        float y = lastY - registrationY + pileOffset;
        setTranslationX(originX + (x - originX) * gatherProgress);
        setTranslationY(originY + (y - originY) * gatherProgress);
    }

    /**
     * Tints the picture while it hovers a target; 0 takes the tint away.
     */
    public final void setColor(int color) {
        paint.setColorFilter(color != 0 ? new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP) : null);
        invalidate();
    }

    public final void setDropTarget(DropTarget dropTarget) {
        this.dropTarget = dropTarget;
    }

    /**
     * The drop lands on a stand-in (a button, a thumbnail), so no target view is revealed.
     */
    public final void setFakeTargetMode() {
        fakeTargetMode = true;
    }

    /**
     * The view fades out while it flies to the target.
     */
    public final void setFadeoutAnimationMode() {
        fadeoutMode = true;
    }

    public final void setTargetScale(float targetScale) {
        this.targetScale = targetScale;
    }

    /**
     * Top-left corner of the landing place, in drag layer coordinates.
     */
    public final void setTargetLocation(float[] location) {
        this.targetLocation = location;
    }

    public final void setDragVisualizeOffset(int x, int y) {
        visualizeOffsetX = x;
        visualizeOffsetY = y;
    }

    /**
     * The view the item lands in; it is shown when the drop animation ends.
     */
    public final void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public final void setOnAnimationEndCallback(Runnable callback) {
        this.onAnimationEndCallback = callback;
    }

    public final void setOnRemoveCallback(Runnable callback) {
        this.onRemoveCallback = callback;
    }

    public final boolean isAnimating() {
        return dropAnimator != null && dropAnimator.isRunning();
    }

    /**
     * Flies to the target location (or target view, or the drop target's centre), then leaves the
     * drag layer. Without any target the view just fades away where it is.
     */
    final void animateDrop() {
        if (dropAnimator != null) {
            return;
        }
        final float fromX = getTranslationX();
        final float fromY = getTranslationY();
        final float fromScale = getScaleX();
        float toX = fromX;
        float toY = fromY;
        float toScale = fromScale;
        boolean fade = fadeoutMode;
        int[] location = new int[2];
        if (targetLocation != null) {
            toX = targetLocation[0];
            toY = targetLocation[1];
        } else if (targetView != null) {
            toScale = dragLayer.getLocationInDragLayer(targetView, location, true);
            toX = location[0];
            toY = location[1];
        } else if (dropTarget != null) {
            View hitView = dropTarget.getHitView();
            float hitScale = dragLayer.getLocationInDragLayer(hitView, location, true);
            toX = location[0] + (hitView.getWidth() * hitScale - getWidth() * fromScale) / 2.0f;
            toY = location[1] + (hitView.getHeight() * hitScale - getHeight() * fromScale) / 2.0f;
        } else {
            fade = true;
        }
        if (targetScale >= 0.0f) {
            toScale = targetScale;
        }
        final float endX = toX + visualizeOffsetX;
        final float endY = toY + visualizeOffsetY;
        final float endScale = toScale;
        final boolean fadeOut = fade;
        dropAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300L);
        dropAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        dropAnimator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            setTranslationX(fromX + (endX - fromX) * progress);
            setTranslationY(fromY + (endY - fromY) * progress);
            setScaleX(fromScale + (endScale - fromScale) * progress);
            setScaleY(fromScale + (endScale - fromScale) * progress);
            if (fadeOut) {
                setAlpha(1.0f - progress);
            }
        });
        dropAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (targetView != null && !fakeTargetMode) {
                    targetView.setVisibility(View.VISIBLE);
                }
                if (onAnimationEndCallback != null) {
                    onAnimationEndCallback.run();
                }
                dragLayer.removeView(DragView.this);
                if (onRemoveCallback != null) {
                    onRemoveCallback.run();
                }
            }
        });
        dropAnimator.start();
    }
}
