/*
 * A slider where the user drags a foreground image horizontally over a background twice its width,
 * and it snaps back when the finger lifts. Measuring fixes the view size from the foreground.
 * Layout then offsets the foreground and derives the drag limits. Touch events move the foreground
 * by its translation, clamped to those limits. Clipping is turned off on this view and its parent
 * so the moved foreground stays visible outside the normal bounds.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.R;

import java.util.HashSet;
import java.util.Iterator;

public class HorzontalSliderView extends FrameLayout {
    private ImageView backgroundView;
    private ImageView foregroundView;
    private int foregroundWidth;
    /**
     * Last applied translation. The value -1 makes the first move always count as a change.
     */
    private int lastTranslation;
    private HashSet<Object> listeners;
    private int maxTranslation;
    private int minTranslation;
    private float sliderFgInitOffsetXPercent;
    /**
     * X of the finger at touch-down, or -1 when no drag is under way; move and up events are
     * ignored while it is negative.
     */
    private int touchDownX;

    public HorzontalSliderView(Context context) {
        this(context, null);
    }

    public HorzontalSliderView(Context context, AttributeSet att) {
        this(context, att, 0);
    }

    public HorzontalSliderView(Context context, AttributeSet att, int defStyle) {
        super(context, att, defStyle);
        this.sliderFgInitOffsetXPercent = 0.0f;
        this.lastTranslation = -1;
        this.minTranslation = -1;
        this.maxTranslation = -1;
        this.touchDownX = -1;
        this.listeners = new HashSet();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        setClipChildren(false);
        setClipToPadding(false);
        this.foregroundView = (ImageView) findViewById(R.id.foreground);
        this.foregroundWidth = this.foregroundView.getWidth();
        this.backgroundView = (ImageView) findViewById(R.id.background);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // Turns off the parent's clipping too, so parts drawn outside this view's bounds are
            // not cut off.
            parent.setClipChildren(false);
            parent.setClipToPadding(false);
        }
    }

    public void setSliderFgInitOffsetXPercent(float initOffsetXPercent) {
        this.sliderFgInitOffsetXPercent = initOffsetXPercent;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.foregroundWidth = this.foregroundView.getMeasuredWidth();
        // The view is made exactly twice the foreground's width and exactly its height, whatever
        // the parent offered. The background is forced to the same size.
        int w = this.foregroundWidth * 2;
        int h = this.foregroundView.getMeasuredHeight();
        this.backgroundView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Example: a foreground width of 100, a percent of 0.25, a foreground left of 0 and a view
        // width of 200 give an offset of 25, a min of -25 and a max of 75. The foreground can then
        // slide back to its original left or forward to the right edge.
        int offsetX = (int) (((float) this.foregroundWidth) * this.sliderFgInitOffsetXPercent);
        this.minTranslation = -offsetX;
        this.maxTranslation = (getWidth() - this.foregroundWidth) - (this.foregroundView.getLeft() + offsetX);
        // Shifts the laid-out foreground right by the offset. Translation is applied on top of
        // this shifted position.
        this.foregroundView.layout(this.foregroundView.getLeft() + offsetX, this.foregroundView.getTop(), this.foregroundView.getRight() + offsetX, this.foregroundView.getBottom());
    }

    private void moveForeground(int newTranslationX, boolean forceNotify) {
        // Clamps to [minTranslation, maxTranslation], both set in onLayout, so a drag never
        // carries the foreground past either end.
        int translationX = Math.min(Math.max(this.minTranslation, newTranslationX), this.maxTranslation);
        this.foregroundView.setTranslationX((float) translationX);
        // Redraws only when the clamped position changed, unless forceNotify is set.
        if (translationX != this.lastTranslation || forceNotify) {
            invalidate();
            if (this.listeners != null) {
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    Object listener = it.next();
                }
            }
        }
        this.lastTranslation = translationX;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        int ev_x = (int) ev.getX();
        // Action codes follow MotionEvent: 0 is down, 1 is up, 2 is move, 3 is cancel.
        switch (ev.getAction()) {
            case 0:
                // A drag starts only when the press falls within the foreground's laid-out
                // horizontal span.
                if (this.foregroundView.getLeft() <= ev_x && ev_x <= this.foregroundView.getLeft() + this.foregroundView.getWidth()) {
                    this.touchDownX = ev_x;
                    Iterator it = this.listeners.iterator();
                    while (it.hasNext()) {
                        Object listener = it.next();
                    }
                }
                break;
            case 1:
            case 3:
                // Release or cancel snaps back to zero translation and forces a notify even if the
                // foreground is already at zero.
                if (this.touchDownX >= 0) {
                    moveForeground(0, true);
                    this.touchDownX = -1;
                }
                break;
            case 2:
                if (this.touchDownX >= 0) {
                    // Translation is the finger's offset from the touch-down point, not from the
                    // foreground's current position.
                    moveForeground(ev_x - this.touchDownX, false);
                }
                break;
            default:
                break;
        }
        // Every event is consumed, including presses outside the foreground, so none reach views
        // below.
        return true;
    }
}
