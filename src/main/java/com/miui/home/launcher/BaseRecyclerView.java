/*
 * Adds a replaceable scroll bar and a long-press check on empty space to RecyclerView, and
 * registers the view as its own item-touch listener. setParent must run before the view is
 * attached. On attach the view asks createScrollBar for a new bar using that parent and hides it.
 * Each scroll and each draw then goes to the subclass hook updateScrollOffset, which can call
 * updateThumbOffset to place the thumb. handleTouch gets every touch. It stops a slow scroll on
 * touch down, arms or cancels the long-press helper, and claims the gesture while the bar is being
 * dragged.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils3;

public abstract class BaseRecyclerView extends RecyclerView implements RecyclerView.OnItemTouchListener {
    protected LongPressHelper longPressHelper;
    protected ViewGroup parentView;
    protected TextView popupView;
    public BaseRecyclerViewScrollBar scrollBar;
    public boolean keepScrollBarVisible;
    /**
     * Holds the last dy reported by ScrollTracker. A touch down reads it to tell a nearly finished
     * scroll from a fast one.
     */
    private int scrollOffsetY = 0;
    /**
     * Four density-independent pixels; on a screen with density 2.0 this is 8 px.
     */
    private float scrollThresholdPx = getResources().getDisplayMetrics().density * 4.0f;
    /**
     * Passed to LauncherUtils3.pointInView as the margin for the move check that cancels a pending
     * long press.
     */
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    /**
     * One Rect is reused for every child's hit rectangle, so the touch check creates no new
     * objects.
     */
    private Rect hitRect = new Rect();

    protected abstract BaseRecyclerViewScrollBar createScrollBar(ViewGroup viewGroup);

    protected abstract int getAvailableScrollHeight();

    public abstract int getCurrentScrollY();

    protected abstract void updateScrollOffset(int dy);

    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BaseRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        addOnScrollListener(new ScrollTracker());
    }

    public void setParent(View view) {
        this.parentView = (ViewGroup) view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Because this view is its own item-touch listener, handleTouch sees each event before the
        // children do. A true result from the intercept sends the rest of the gesture to this
        // listener.
        addOnItemTouchListener((RecyclerView.OnItemTouchListener) this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // parentView must already be set through setParent, or this dereference throws
        // NullPointerException.
        this.popupView = (TextView) this.parentView.findViewById(R.id.fast_scroller_popup);
        // A bar left from an earlier attach is torn down and removed from the parent, so attaching
        // again does not stack two bars.
        if (this.scrollBar != null) {
            this.scrollBar.prepareForDetach();
            this.parentView.removeView(this.scrollBar);
        }
        this.scrollBar = createScrollBar(this.parentView);
        this.scrollBar.setPopupView(this.popupView);
        this.scrollBar.setDetachThumbOnFastScroll();
        // The new bar starts hidden. updateScrollBarVisibility or setKeepScrollBarVisible shows it
        // later.
        if (this.scrollBar.getVisibility() != View.GONE) {
            this.scrollBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public final void updateScrollBarVisibility(boolean allowShow) {
        if (this.scrollBar != null) {
            // Only show the scroll bar when the content is larger than the view
            if (this.keepScrollBarVisible && allowShow && getLayoutManager() != null
                    && (computeHorizontalScrollRange() > getWidth() || computeVerticalScrollRange() > getHeight())) {
                this.scrollBar.show();
            } else {
                this.scrollBar.hide();
            }
        }
    }

    /**
     * Unlike updateScrollBarVisibility, passing true shows the bar without comparing the content
     * size to the view size.
     */
    public final void setKeepScrollBarVisible(boolean keepVisible) {
        this.keepScrollBarVisible = keepVisible;
        if (this.scrollBar != null) {
            if (keepVisible) {
                this.scrollBar.show();
            } else {
                this.scrollBar.hide();
            }
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        return handleTouch(motionEvent);
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        handleTouch(motionEvent);
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Returns true only while the scroll bar reports a drag, so the intercept claims the gesture
     * for the bar. scrollBar must be non-null, which attach ensures.
     */
    private boolean handleTouch(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        boolean dragging = true;
        if (this.longPressHelper != null) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.longPressHelper.cancelLongPress();
            }
            // Once the helper reports pressHandled, or the bar is being dragged, the rest of the
            // gesture is claimed and no new long press is armed.
            if (this.longPressHelper.pressHandled || this.scrollBar.isDragging()) {
                this.longPressHelper.cancelLongPress();
                return true;
            }
        }
        switch (action) {
            // Action 0 is ACTION_DOWN.
            case 0:
                if (isTouchToStopScroll(motionEvent)) {
                    stopScroll();
                }
                // The long press is armed only when the touch lands outside every child, so
                // presses on items are left to the items.
                if (this.longPressHelper != null && !this.scrollBar.isDragging() && !isTouchInsideChild(motionEvent)) {
                    this.longPressHelper.postCheckForLongPress();
                    break;
                }
                break;
            // Actions 1 and 3 are UP and CANCEL. Both end the gesture, so any pending long press
            // is dropped.
            case 1:
            case 3:
                if (this.longPressHelper != null) {
                    this.longPressHelper.cancelLongPress();
                    break;
                }
                break;
            // Action 2 is MOVE. Moving beyond the view bounds plus touchSlop cancels the pending
            // long press.
            case 2:
                if (this.longPressHelper != null && !LauncherUtils3.pointInView(this, motionEvent.getX(), motionEvent.getY(), this.touchSlop)) {
                    this.longPressHelper.cancelLongPress();
                    break;
                }
                break;
        }
        if (!this.scrollBar.isDragging()) {
            dragging = false;
        }
        return dragging;
    }

    /**
     * Truncates the touch point to int and checks it against each child's hit rectangle, which is
     * in this view's coordinates. Returns on the first child that contains the point.
     */
    private boolean isTouchInsideChild(MotionEvent motionEvent) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            childAt.getHitRect(this.hitRect);
            if (this.hitRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                return true;
            }
        }
        return false;
    }

    protected int getScrollbarTrackHeight() {
        return getHeight();
    }

    /**
     * Gives the thumb's range of travel. For example, a height of 1000, padding of 20 and 20, and
     * a thumb of 60 give 900.
     */
    protected int getAvailableScrollBarHeight() {
        return getScrollbarTrackHeight() - this.scrollBar.getPaddingTop() - this.scrollBar.getPaddingBottom() - this.scrollBar.getThumbHeight();
    }

    public BaseRecyclerViewScrollBar getScrollBar() {
        return this.scrollBar;
    }

    /**
     * A bar set here is hidden only when keepScrollBarVisible is false. The next attach replaces
     * it.
     */
    public void setScrollBar(BaseRecyclerViewScrollBar baseRecyclerViewScrollBar) {
        this.scrollBar = baseRecyclerViewScrollBar;
        if (!this.keepScrollBarVisible) {
            this.scrollBar.hide();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Calls the subclass hook on every draw with a delta of zero. This also covers changes
        // that produce no onScrolled callback.
        updateScrollOffset(0);
    }

    final class ScrollTracker extends RecyclerView.OnScrollListener {
        public ScrollTracker() {
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Stores the delta for isTouchToStopScroll before forwarding it.
            BaseRecyclerView.this.scrollOffsetY = dy;
            BaseRecyclerView.this.updateScrollOffset(dy);
        }
    }

    /**
     * Maps scrollY within scrollRange onto the thumb's travel. For example, scrollY 500 of a range
     * of 2000, with 900 px of travel, gives an offset of 225. A range of zero or less sets the
     * offset to -1 and skips onThumbUpdate.
     */
    protected final void updateThumbOffset(int scrollY, int scrollRange) {
        if (scrollRange <= 0) {
            this.scrollBar.setThumbOffsetY(-1.0f);
            return;
        }
        int availableScrollBarHeight = (int) ((float) scrollY / scrollRange * getAvailableScrollBarHeight());
        this.scrollBar.onThumbUpdate();
        this.scrollBar.setThumbOffsetY(availableScrollBarHeight);
    }

    protected void onPostScroll() {
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        if (this.longPressHelper != null) {
            this.longPressHelper.cancelLongPress();
        }
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        super.setOnLongClickListener(onLongClickListener);
        // Each call replaces the helper and sets its longPressTimeout to 500.
        this.longPressHelper = new LongPressHelper(this, onLongClickListener);
        this.longPressHelper.longPressTimeout = 500;
    }

    private boolean isTouchToStopScroll(MotionEvent motionEvent) {
        // For example, at density 1.0 the threshold is 4. A scroll whose last dy was 3 is stopped
        // by a touch down; one still moving 20 is not.
        return motionEvent.getAction() == MotionEvent.ACTION_DOWN && Math.abs(this.scrollOffsetY) < this.scrollThresholdPx && getScrollState() != SCROLL_STATE_IDLE;
    }
}
