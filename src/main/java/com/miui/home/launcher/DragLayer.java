package com.miui.home.launcher;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.util.CanvasDrawable;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.widget.NoSpaceToast;

import java.util.ArrayList;

/**
 * The launcher's root touch layer. It hands touches to the drag controller while a drag runs and
 * to the all-apps transition otherwise, hosts the drag views and the "no space" hint, draws
 * effects such as the uninstall particles over its children, and pulses icons that the launcher
 * points out.
 */
public class DragLayer extends FrameLayout {
    public final ArrayList<CanvasDrawable> animators = new ArrayList<>();
    public ViewClickCallback viewClickCallback;
    float currentX;
    float currentY;
    float currentXOffset;
    float currentYOffset;
    private DragController dragController;
    private Launcher launcher;
    private AllAppsTransitionController allAppsController;
    private boolean allAppsTouch;
    private TouchCompleteListener touchCompleteListener;
    private Rect clipForDragging;
    private NoSpaceToast noSpaceToast;
    private ObjectAnimator highlightAnimator;
    private final int[] tmpLocation = new int[2];

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public void setup(AllAppsTransitionController allAppsController) {
        this.allAppsController = allAppsController;
    }

    public void setTouchCompleteListener(TouchCompleteListener listener) {
        this.touchCompleteListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The drag controller measures registration offsets from the last down point.
            dragController.downX = (int) ev.getRawX();
            dragController.downY = (int) ev.getRawY();
            allAppsTouch = false;
            endHighlight();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            notifyTouchComplete();
        }
        if (dragController.onInterceptTouch(ev)) {
            return true;
        }
        if (allAppsController != null && allAppsController.onInterceptTouchEvent(ev)) {
            allAppsTouch = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            notifyTouchComplete();
        }
        if (allAppsTouch) {
            return allAppsController.onTouchEvent(ev);
        }
        return dragController.onInterceptTouch(ev);
    }

    private void notifyTouchComplete() {
        if (touchCompleteListener != null) {
            touchCompleteListener.cancelPendingTouch();
            touchCompleteListener = null;
        }
    }

    /**
     * Puts view's top-left corner, in this layer's coordinates, into location and returns the
     * view's total scale.
     */
    public float getLocationInDragLayer(View view, int[] location, boolean includeRoot) {
        location[0] = 0;
        location[1] = 0;
        return LauncherUtils2.mapCoordsToAncestor(view, this, location, includeRoot);
    }

    /**
     * The view's scaled bounds in this layer's coordinates.
     */
    public void getViewRectRelativeToSelf(View view, Rect rect) {
        float scale = getLocationInDragLayer(view, tmpLocation, false);
        rect.set(tmpLocation[0], tmpLocation[1], (int) (tmpLocation[0] + view.getMeasuredWidth() * scale), (int) (tmpLocation[1] + view.getMeasuredHeight() * scale));
    }

    /**
     * Drag views are drawn only inside clip; null lets them draw anywhere.
     */
    public void setClipForDragging(Rect clip) {
        this.clipForDragging = clip;
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (clipForDragging != null && child instanceof DragView) {
            int saved = canvas.save();
            canvas.clipRect(clipForDragging);
            boolean more = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(saved);
            return more;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // An effect that has stopped drawing is dropped from the list.
        for (int i = animators.size() - 1; i >= 0; i--) {
            if (!animators.get(i).draw(canvas)) {
                animators.remove(i);
            }
        }
    }

    /**
     * The hint shown above the dragged items when the page has no room; made on first use.
     */
    public NoSpaceToast getNoSpaceToast() {
        if (noSpaceToast == null) {
            noSpaceToast = (NoSpaceToast) LayoutInflater.from(getContext()).inflate(R.layout.no_space_toast, this, false);
            addView(noSpaceToast);
        }
        return noSpaceToast;
    }

    /**
     * Pulses the icon to point it out: twice, or until the next touch when repeat is set.
     */
    public void highlightIcon(View icon, boolean repeat) {
        endHighlight();
        if (icon == null) {
            return;
        }
        highlightAnimator = ObjectAnimator.ofPropertyValuesHolder(icon, PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.15f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.15f));
        highlightAnimator.setDuration(250L);
        highlightAnimator.setRepeatMode(ValueAnimator.REVERSE);
        highlightAnimator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 3);
        highlightAnimator.start();
    }

    /**
     * Pulses the view that shows item, if it is on this layer.
     */
    public void findViewAndPulse(ItemInfo item) {
        View view = findViewWithTag(item);
        if (view != null) {
            highlightIcon(view, false);
        }
    }

    private void endHighlight() {
        if (highlightAnimator != null) {
            View icon = (View) highlightAnimator.getTarget();
            highlightAnimator.cancel();
            highlightAnimator = null;
            if (icon != null) {
                icon.setScaleX(1.0f);
                icon.setScaleY(1.0f);
            }
        }
    }

    /**
     * No widget resize frame is ever put on this layer, so there is none to take away.
     */
    public void clearResizeFrame() {
    }

    /**
     * Moves the layer to (x + xOffset, y + yOffset); false when it is already there.
     */
    public boolean animateOffset(float x, float xOffset, float y, float yOffset) {
        if (x == currentX && xOffset == currentXOffset && y == currentY && yOffset == currentYOffset) {
            return false;
        }
        currentX = x;
        currentXOffset = xOffset;
        currentY = y;
        currentYOffset = yOffset;
        setTranslationX(x + xOffset);
        setTranslationY(y + yOffset);
        return true;
    }

    /**
     * Entering edit mode ends any icon pulse.
     */
    public void prepareForEditing() {
        endHighlight();
    }

    /**
     * Back to rest when the launcher resumes: no pulse, no pending touch listener, no effects.
     */
    public void reset() {
        endHighlight();
        touchCompleteListener = null;
        animators.clear();
        invalidate();
    }

    /**
     * Told when the touch sequence it registered for ends, so a pending long press is dropped.
     */
    public interface TouchCompleteListener {
        void cancelPendingTouch();
    }

    public interface ViewClickCallback {
        void onViewClicked(View view);
    }
}
