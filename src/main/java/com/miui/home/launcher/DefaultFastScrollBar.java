/*
 * Draws a vertical fast-scroll track with a rounded thumb and turns touches on the track into
 * scroll progress for a linked recycler view, while showing and hiding a popup view beside the
 * finger. setUp must supply the recycler view before any touch or hide, because the touch handler
 * and the hide paths call it. Touch handling records lastTouchY and the drag flags, the owner
 * moves the thumb through setThumbOffsetY, and onShown places the popup from the last touch. A
 * short tap posts hideRunnable; a later press or onThumbUpdate cancels it, and thumbIdle records
 * whether it is pending.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DefaultFastScrollBar extends BaseRecyclerViewScrollBar {
    private BaseRecyclerViewScrollBar.OnSelectIndexItemListener selectIndexListener;
    /**
     * Holds the thumb color, its top offset below the top padding, and an enlarged touch
     * rectangle.
     */
    private DefaultFastScrollBar.ThumbState thumb;
    private View popupView;
    private BaseRecyclerView recyclerView;
    /**
     * Last requested popup visibility, so setPopupVisible skips repeat animations.
     */
    private boolean popupShown;
    private Paint paint;
    /**
     * Area that accepts a press; onMeasure sets it to the whole view, padding included.
     */
    private RectF trackRect;
    private int textColor;
    private float textSize;
    /**
     * View height minus top and bottom padding; the range used for thumb offset and popup
     * translation.
     */
    private float trackHeight;
    /**
     * Once set by setDetachThumbOnFastScroll, every touch event marks the thumb as detached.
     */
    private boolean detachOnFastScroll;
    private float thumbWidth;
    private float thumbHeight;
    private float thumbRound;
    private int trackBarColor;
    private int popViewBottomOffset;
    /**
     * Touch y relative to the top padding, used for progress, getLastTouchY and popup placement.
     */
    private float lastTouchY;
    private boolean thumbDetached;
    private long touchDownTime;
    private boolean touching;
    private boolean scrolling;
    /**
     * False only while hideRunnable is posted after a short tap.
     */
    private boolean thumbIdle;
    private Runnable hideRunnable;

    public DefaultFastScrollBar(Context context) {
        this(context, (AttributeSet)null);
    }

    public DefaultFastScrollBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultFastScrollBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.trackRect = new RectF();
        this.touching = false;
        this.scrolling = false;
        this.thumbIdle = true;
        // Delayed hide posted after a short tap; it marks the thumb idle again, hides the popup
        // and calls onPostScroll on the recycler view.
        this.hideRunnable = new Runnable() {
            @Override
            public void run() {
                DefaultFastScrollBar.this.thumbIdle = true;
                DefaultFastScrollBar.this.onHidden();
                DefaultFastScrollBar.this.recyclerView.onPostScroll();
            }
        };
        // The text fields still hold their defaults here; setTextColor and setTextSize later
        // update field and paint together.
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.textColor);
        this.paint.setTextSize(this.textSize);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.thumb = new DefaultFastScrollBar.ThumbState();
    }

    @Override
    public void setUp(BaseRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int minimumHeight = this.getMinimumHeight();
        // A measured height below a nonzero minimum keeps the previous track size and rectangle.
        if (minimumHeight == 0 || height >= minimumHeight) {
            this.trackHeight = (float)height - (float)this.getPaddingTop() - (float)this.getPaddingBottom();
            this.trackRect.set(0.0F, 0.0F, (float)width, (float)height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setColor(this.trackBarColor);
        // The track is thumbWidth wide, starts at the top padding and runs the full view height
        // below it.
        canvas.drawRoundRect((float)this.getPaddingLeft(), (float)this.getPaddingTop(), (float)this.getPaddingLeft() + this.thumbWidth, (float)this.getPaddingTop() + (float)this.getHeight(), this.thumbRound, this.thumbRound, this.paint);
        this.paint.setAlpha(255);
        this.paint.setColor(this.thumb.color);
        canvas.save();
        // Moves the origin to the horizontal centre of the track so the thumb is drawn from
        // -halfWidth to halfWidth.
        canvas.translate((float)this.getPaddingLeft() + this.thumbWidth / 2.0F, 0.0F);
        DefaultFastScrollBar.ThumbState thumb = this.thumb;
        Paint paint = this.paint;
        if (thumb.offsetY >= 0) {
            float halfWidth = thumbWidth / 2.0F;
            // The thumb top is offsetY below the top padding, e.g. padding 10 and offsetY 100 put
            // it at 110.
            float top = (float)getPaddingTop() + thumb.offsetY;
            canvas.drawRoundRect(-halfWidth, top, halfWidth, top + thumbHeight, thumbRound, thumbRound, paint);
        }

        canvas.restore();
    }

    /**
     * Maps the touch to progress along the bar: with top padding 10, y 110 gives lastTouchY 100,
     * and an available height of 400 from the recycler view gives progress 0.25. Action codes are
     * the MotionEvent constants 0 down, 1 up, 2 move and 3 cancel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        if (this.detachOnFastScroll) {
            this.thumbDetached = true;
        }

        this.lastTouchY = y - (float)this.getPaddingTop();
        float progress = this.lastTouchY / (float)this.recyclerView.getAvailableScrollBarHeight();
        switch(event.getAction()) {
            case 0:
                // A press outside the measured track returns false, so this view does not take the
                // rest of the gesture.
                if (this.trackRect.contains(x, y)) {
                    // A press while a delayed hide is pending cancels it and runs onPostScroll now
                    // instead.
                    if (!this.thumbIdle) {
                        this.thumbIdle = true;
                        this.removeCallbacks(this.hideRunnable);
                        this.recyclerView.onPostScroll();
                    }

                    // Stops the parent from intercepting the following move events while the
                    // finger drags.
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    this.touching = true;
                    if (this.selectIndexListener != null) {
                        // Releases any previous selection before reporting the progress at the
                        // press point.
                        this.selectIndexListener.onSelectIndexReleased();
                        this.selectIndexListener.onSelectIndexScroll(progress);
                    }

                    this.touchDownTime = System.currentTimeMillis();
                    this.scrolling = true;
                    return true;
                }
                return false;
            default:
                // Other actions are consumed only while a drag is in progress.
                return this.scrolling;
            case 1:
            case 3:
                this.touching = false;
                this.scrolling = false;
                // A short tap keeps the popup visible for a while before hiding it.
                if (System.currentTimeMillis() - this.touchDownTime >= 80L) {
                    // A press held 80 ms or longer hides the popup at once; e.g. 50 ms since the
                    // press takes the delayed 2000 ms branch.
                    this.onHidden();
                    this.recyclerView.onPostScroll();
                } else {
                    // Marks the hide as pending so a new press or onThumbUpdate can cancel it.
                    this.thumbIdle = false;
                    this.postDelayed(this.hideRunnable, 2000L);
                }

                return true;
            case 2:
                // Move events report progress only after a press that landed inside the track.
                if (this.touching && this.selectIndexListener != null) {
                    this.selectIndexListener.onSelectIndexScroll(progress);
                }

                this.scrolling = true;
                return true;
        }
    }

    public void setTextColor(int color) {
        this.textColor = color;
        this.paint.setColor(color);
        this.invalidate();
    }

    public void setTextSize(float size) {
        if (this.textSize != size) {
            this.textSize = size;
            this.paint.setTextSize(size);
            this.invalidate();
        }
    }

    @Override
    public float getLastTouchY() {
        // Truncates toward zero, e.g. 37.8 becomes 37.0.
        return (float)((int)this.lastTouchY);
    }

    @Override
    public void setOnSelectIndexItemListener(BaseRecyclerViewScrollBar.OnSelectIndexItemListener selectIndexItemListener) {
        this.selectIndexListener = selectIndexItemListener;
    }

    @Override
    public final void prepareForDetach() {
        this.selectIndexListener = null;
    }

    /**
     * Acts only while a delayed hide is pending: it cancels it and performs the same hide
     * immediately.
     */
    @Override
    public final void onThumbUpdate() {
        if (!this.thumbIdle) {
            this.thumbIdle = true;
            this.removeCallbacks(this.hideRunnable);
            this.onHidden();
            this.recyclerView.onPostScroll();
        }

    }

    /**
     * Does nothing without a popup or when the requested state already holds; otherwise any
     * running fade is cancelled and a new one starts, 200 ms to full alpha or 150 ms to zero.
     */
    private void setPopupVisible(boolean visible) {
        if (this.popupView != null) {
            if (this.popupShown != visible) {
                this.popupShown = visible;
                this.popupView.animate().cancel();
                this.popupView.animate().alpha(visible ? 1.0F : 0.0F).setDuration(visible ? 200L : 150L).start();
            }

        }
    }

    @Override
    public void setPopupView(View v) {
        this.popupView = v;
    }

    @Override
    public void setDetachThumbOnFastScroll() {
        this.detachOnFastScroll = true;
    }

    /**
     * Clears the detached flag and puts the thumb offset back at zero; no redraw is requested
     * here.
     */
    @Override
    public final void cancelDrag() {
        this.thumbDetached = false;
        this.thumb.offsetY = 0;
    }

    /**
     * Clamps pos between zero and the lowest thumb top: with top padding 10, trackHeight 500,
     * thumb height 40 and bottom padding 10, maxY is 460, so 480 becomes 460 and -5 becomes 0. The
     * bounds add half a thumb height above and below, e.g. offsetY 100 and height 40 give 80 to
     * 160.
     */
    @Override
    public void setThumbOffsetY(float pos) {
        int maxY = (int) ((float)getPaddingTop() + trackHeight - thumbHeight - (float)getPaddingBottom());
        DefaultFastScrollBar.ThumbState s = this.thumb;
        s.offsetY = (int) Math.max(0.0F, Math.min(maxY, pos));
        s.bounds.set(0.0F, s.offsetY - thumbHeight / 2.0F, (float)getWidth(), s.offsetY + thumbHeight + thumbHeight / 2.0F);
        this.invalidate();
    }

    @Override
    public int getThumbOffsetY() {
        return this.thumb.offsetY;
    }

    @Override
    public int getThumbHeight() {
        return (int)this.thumbHeight;
    }

    @Override
    public final boolean isDragging() {
        return this.scrolling;
    }

    @Override
    public final boolean isFastScrolling() {
        return this.thumbDetached;
    }

    @Override
    public final void onShown() {
        // With the popup top at 20, popup height 60, this view's top 0 and top padding 10, offset
        // is 70; trackHeight 500 and popViewBottomOffset 30 cap the translation at 400, so
        // lastTouchY 100 gives 30, 50 gives 0 and 600 gives 400.
        if (popupView != null) {
            // Keep the popup next to the touch point without leaving the track.
            int offset = popupView.getTop() + popupView.getHeight() - getTop() - getPaddingTop();
            int max = (int) ((trackHeight - (float) offset) - popViewBottomOffset);
            float translation = Math.max(0.0F, Math.min(lastTouchY - (float) offset, max));
            popupView.setTranslationY(translation);
        }
    }

    /**
     * Starts the fade-out, then sets the popup GONE and records it as hidden; a popup must have
     * been set before this runs.
     */
    @Override
    public final void onHidden() {
        this.setPopupVisible(false);
        this.popupView.setVisibility(View.GONE);
        this.popupShown = false;
    }

    /**
     * Counterpart of onHidden: fades the popup in and makes it VISIBLE.
     */
    @Override
    public final void onRecycle() {
        this.setPopupVisible(true);
        this.popupView.setVisibility(View.VISIBLE);
        this.popupShown = true;
    }

    public void setThumbHeight(float height) {
        this.thumbHeight = height;
        this.invalidate();
    }

    public void setThumbRound(float round) {
        this.thumbRound = round;
        this.invalidate();
    }

    public void setThumbWidth(float width) {
        this.thumbWidth = width;
        this.invalidate();
    }

    /**
     * Takes effect on the next draw; no redraw is requested here, nor in setThumbColor.
     */
    public void setTrackBarColor(int color) {
        this.trackBarColor = color;
    }

    public int getThumbWidth() {
        return (int)this.thumbWidth;
    }

    public void setThumbColor(int thumbColor) {
        this.thumb.color = thumbColor;
    }

    public void setPopViewBottomOffset(int offset) {
        this.popViewBottomOffset = offset;
    }

    /**
     * Per-thumb drawing state; setThumbOffsetY fills offsetY and bounds, onDraw reads color and
     * offsetY.
     */
    final class ThumbState {
        int color;
        RectF bounds;
        int offsetY;

        ThumbState() {
            this.bounds = new RectF();
        }
    }
}
