/*
 * Draws a vertical column of index strings, turns a touch into the item under it and reports that
 * item to a listener, and positions a one-item thumb and an optional popup view. onMeasure divides
 * the padded content height evenly among the items, and both drawing and touch mapping depend on
 * that itemHeight. onDraw draws every letter in the normal color at textAlpha, then redraws only
 * the letters inside the thumb rectangle in the thumb color. When a touch ends, the thumb snaps to
 * the centre of the touched slot and the popup is moved next to it. A short tap instead schedules
 * hideRunnable. setUp must supply the recycler view before a touch ends, because the release path
 * and hideRunnable both call it.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.miui.home.R;

import java.util.Arrays;

public class LetterIndexBar extends BaseRecyclerViewScrollBar {
    /**
     * The first slot holds an empty string, so it draws nothing but still takes one itemHeight and
     * can be selected, in which case the listener receives "".
     */
    private static final String[] DEFAULT_INDEX_ITEMS = {"", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * False only while a delayed hideRunnable is pending after a short tap; it is set back to true
     * when that runnable runs or is cancelled.
     */
    private boolean canHide = true;
    /**
     * Index of the item under the current touch, or -1 once the touch is rejected or released.
     */
    private int circleY;
    private RectF circleRectF = new RectF();
    /**
     * Time of the accepted down event; the release compares against it to tell a tap shorter than
     * 80 ms from a longer press.
     */
    private long downTime;
    /**
     * True from an accepted down until up or cancel; move events report items to the listener only
     * while it is set.
     */
    private boolean downDown = false;
    private float itemHeight;
    private float contentHeight;
    private float maxTextWidth;
    private BaseRecyclerViewScrollBar.OnSelectIndexItemListener onSelectIndexItemListener;
    private Paint paint;
    private View popupView;
    private boolean popupShown;
    private float lastTouchY;
    private float touchOffsetY = -1.0f;
    private boolean dragging = false;
    /**
     * Starts at 0, so the first drawing pass is fully transparent until setTextAlpha gives it a
     * value.
     */
    private int textAlpha;
    private float textSize, thumbHeight, thumbRound, thumbWidth;
    private int indexBarTextColor, selectedTextColor;
    private DisplayMetrics displayMetrics;
    /**
     * Once setDetachThumbOnFastScroll sets canScroll, every touch sets isScrolling, which
     * isFastScrolling reports and cancelDrag clears.
     */
    private boolean isScrolling, canScroll;
    private BaseRecyclerView recyclerView;
    private String[] dataString;
    private PorterDuffXfermode xfermode;
    private Thumb thumb;

    public LetterIndexBar(Context context) {
        this(context, null);
    }

    public LetterIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterIndexBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.displayMetrics = context.getResources().getDisplayMetrics();
        // Attributes are read by position in the styleable. When absent, the defaults are the
        // scrollbar color resource, -1 (opaque white) for the selected color, 14sp text, and thumb
        // sizes of 45, 4 and 8 dp.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LetterIndexBar);
        this.indexBarTextColor = array.getColor(1, ContextCompat.getColor(getContext(), R.color.scrollbar_normal_color));
        this.selectedTextColor = array.getColor(0, -1);
        this.textSize = array.getDimension(2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, this.displayMetrics));
        // Each dp default is truncated to whole pixels and then widened back to float.
        this.thumbHeight = array.getDimension(3, (float) ((int) dpToPx(45)));
        this.thumbRound = array.getDimension(4, (float) ((int) dpToPx(4)));
        this.thumbWidth = array.getDimension(5, (float) ((int) dpToPx(8)));
        array.recycle();
        this.dataString = DEFAULT_INDEX_ITEMS;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.indexBarTextColor);
        this.paint.setTextSize(this.textSize);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        this.thumb = new Thumb();
    }

    @Override
    public void setUp(BaseRecyclerView rv) {
        this.recyclerView = rv;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int minHeight = getMinimumHeight();
        // Layout values are updated only when no minimum height is set or the height reaches it;
        // otherwise the previous values stay in place.
        if (minHeight == 0 || height >= minHeight) {
            this.contentHeight = height - getPaddingTop() - getPaddingBottom();
            // With the default 28 items and 560 px of content, each slot is 20 px tall.
            this.itemHeight = this.contentHeight / this.dataString.length;

            //iterate dataString and get the max text len
            for (String s : this.dataString) {
                this.maxTextWidth = Math.max(this.maxTextWidth, this.paint.measureText(s));
            }
            // The whole measured view is the hit area that a down event must fall inside.
            this.circleRectF.set(0.0f, 0.0f, width, height);
            // The thumb always covers exactly one item, so any height from attributes or
            // setThumbHeight is replaced at each measure.
            this.thumbHeight = this.itemHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setColor(this.indexBarTextColor);
        // The save/restore pair keeps the first pass from changing the canvas state used by the
        // highlight pass.
        canvas.save();
        this.paint.setAlpha(this.textAlpha);
        drawLetters(canvas, null);
        canvas.restore();
        // Full alpha makes the highlighted letters opaque, however faint the normal pass is.
        this.paint.setAlpha(255);
        // Redraw the letters covered by the thumb in the thumb color
        this.paint.setColor(this.thumb.color);
        // SRC_ATOP keeps the new letter pixels only where the canvas already has content, so
        // highlighted letters are composited onto what is drawn beneath them.
        this.paint.setXfermode(this.xfermode);
        drawLetters(canvas, this.thumb.rect);
        this.paint.setXfermode(null);
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    // Draws the letters; when clipRect is set, only those whose baseline lies inside it
    private void drawLetters(Canvas canvas, RectF clipRect) {
        Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        for (int text_i = 0; text_i < this.dataString.length; text_i++) {
            // fontMetrics.top is negative, so adding (itemHeight - top - bottom) / 2 to the
            // truncated slot top centres the glyphs. For example, itemHeight 20, top -15 and
            // bottom 4 give an offset of 15.5, so slot 2 with no padding gets a baseline at 55.5.
            float text_h = (int) (getPaddingTop() + text_i * this.itemHeight) + (this.itemHeight - fontMetrics.top - fontMetrics.bottom) / 2.0f;
            float x = getWidth() / 2;
            if (clipRect != null) {
                // Baselines grow with the index, so letters above the rectangle are skipped and
                // the loop stops at the first one below it.
                if (clipRect.top >= text_h) {
                    continue;
                }
                if (clipRect.bottom < text_h) {
                    break;
                }
            }
            canvas.drawText(this.dataString[text_i], x, text_h, this.paint);
        }
        // Clearing the transfer mode here keeps a later pass from drawing with SRC_ATOP by
        // accident.
        this.paint.setXfermode(null);
    }

    // Touch event
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items there is nothing to map, so the base view handles the event.
        if (this.dataString.length == 0) {
            return super.onTouchEvent(event);
        }
        float downY = event.getY();
        float downX = event.getX();
        if (this.canScroll) {
            this.isScrolling = true;
        }
        // Y is measured from the content top and clamped at 0, so touches in the top padding map
        // to the first item.
        this.lastTouchY = Math.max(0.0f, downY - getPaddingTop());
        this.touchOffsetY = this.lastTouchY;
        int pos;
        if (this.touchOffsetY <= 0.0f) {
            pos = 0;
        } else {
            // For example, with paddingTop 10, itemHeight 20 and y 95, the offset is 85 and
            // floor(4.25) gives item 4, which is "C" in the default list. Touches past the end are
            // clamped to the last item.
            pos = (int) Math.floor(this.touchOffsetY / this.itemHeight);
            if (pos >= this.dataString.length) {
                pos = this.dataString.length - 1;
            }
        }
        this.circleY = pos;
        // The action codes are MotionEvent's down (0), up (1), move (2) and cancel (3).
        switch (event.getAction()) {
            case 0:
                // A down outside the view rejects the gesture, so returning false means no later
                // events arrive.
                if (this.circleRectF.contains(downX, downY)) {
                    // Any pending delayed hide is cancelled and its recycler callback is run at
                    // once.
                    if (!this.canHide) {
                        removeCallbacks(this.hideRunnable);
                        this.canHide = true;
                        this.recyclerView.onPostScroll();
                    }
                    // Keeps the parent from taking over the gesture while the user drags along the
                    // bar.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    this.downDown = true;
                    if (this.onSelectIndexItemListener != null) {
                        this.onSelectIndexItemListener.onSelectIndexReleased();
                        this.onSelectIndexItemListener.onSelectIndexChanged(this.dataString[this.circleY]);
                    }
                    this.downTime = System.currentTimeMillis();
                    this.dragging = true;
                    return true;
                }
                this.circleY = -1;
                return false;
            case 1:
            case 3:
                this.circleY = -1;
                this.downDown = false;
                this.dragging = false;
                // A tap shorter than 80 ms keeps the popup for another 2000 ms; a longer press
                // hides it at once.
                if (System.currentTimeMillis() - this.downTime < 80) {
                    this.canHide = false;
                    postDelayed(this.hideRunnable, 2000);
                } else {
                    onHidden();
                    this.recyclerView.onPostScroll();
                }

                //recover thumb position
                if (this.dataString.length != 0) {
                    // Snaps to the centre of the touched slot. For example, 85 with itemHeight 20
                    // becomes floor(4.25) * 20 + 10 = 90.
                    this.lastTouchY = (int) Math.max(0.0, Math.floor(this.lastTouchY / this.itemHeight) * this.itemHeight);
                    this.lastTouchY += this.itemHeight / 2.0f;
                    setThumbOffsetY(this.lastTouchY);
                    onShown();
                }
                return true;
            case 2:
                // The item is recomputed on every move, so the listener sees each item the finger
                // crosses.
                if (this.downDown && this.onSelectIndexItemListener != null) {
                    this.onSelectIndexItemListener.onSelectIndexChanged(this.dataString[this.circleY]);
                }
                this.dragging = true;
                return true;
            default:
                return this.dragging;
        }
    }

    public void setTypeFace(Typeface typeface) {
        this.paint.setTypeface(typeface);
        invalidate();
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.displayMetrics);
    }

    public void setIndexItems(String... items) {
        // The items are copied, so later changes to the caller's array have no effect.
        // requestLayout recomputes itemHeight for the new count.
        this.dataString = Arrays.copyOf(items, items.length);
        requestLayout();
    }

    //Set Font Color
    public void setTextColor(int textColor) {
        this.indexBarTextColor = textColor;
        this.paint.setColor(textColor);
        invalidate();
    }

    //Set Font Size
    public void setTextSize(float textSize) {
        // An unchanged size returns early to avoid a redraw.
        if (this.textSize == textSize) {
            return;
        }
        this.textSize = textSize;
        this.paint.setTextSize(textSize);
        invalidate();
    }

    @Override
    public float getLastTouchY() {
        // Truncates to whole pixels.
        return (float) ((int) this.lastTouchY);
    }

    @Override
    public void setOnSelectIndexItemListener(BaseRecyclerViewScrollBar.OnSelectIndexItemListener onSelectIndexItemListener) {
        this.onSelectIndexItemListener = onSelectIndexItemListener;
    }

    @Override
    public final void prepareForDetach() {
        // Drops the listener so the bar no longer calls it.
        this.onSelectIndexItemListener = null;
    }

    @Override
    public final void onThumbUpdate() {
        // If a delayed hide from a tap is pending, it is cancelled and the popup is hidden now.
        if (!this.canHide) {
            removeCallbacks(this.hideRunnable);
            this.canHide = true;
            onHidden();
            this.recyclerView.onPostScroll();
        }
    }

    private void animatePopup(boolean show) {
        if (this.popupView == null) {
            return;
        }
        // Animates only when the state changes, cancelling any running fade: 200 ms to show and
        // 150 ms to hide.
        if (this.popupShown != show) {
            this.popupShown = show;
            this.popupView.animate().cancel();
            this.popupView.animate().alpha(show ? 1.0f : 0.0f).setDuration(show ? 200L : 150L).start();
        }
    }

    @Override
    public void setPopupView(View popupView) {
        this.popupView = popupView;
    }

    @Override
    public void setDetachThumbOnFastScroll() {
        this.canScroll = true;
    }

    @Override
    public final void cancelDrag() {
        this.isScrolling = false;
        this.thumb.offsetY = 0;
    }

    @Override
    public void setThumbOffsetY(float offsetY) {
        Thumb thumb = this.thumb;
        // Clamps the offset to between 0 and paddingTop + contentHeight - thumbHeight -
        // paddingBottom. For example, with no padding, 560 of content and a 20 px thumb, the upper
        // limit is 540.
        thumb.offsetY = (int) Math.max(0.0f,
                Math.min((int) (getPaddingTop() + this.contentHeight - this.thumbHeight - getPaddingBottom()), offsetY));
        int top = getPaddingTop() + thumb.offsetY;
        RectF rect = thumb.rect;
        float thumbTop = top;
        // This full-width rectangle is the clip that onDraw uses for the thumb-colored letters.
        rect.set(0.0f, thumbTop, getWidth(), this.thumbHeight + thumbTop);
        invalidate();
    }

    @Override
    public int getThumbOffsetY() {
        return this.thumb.offsetY;
    }

    /**
     * Posted 2000 ms after a short tap; it clears the pending state, hides the popup and notifies
     * the recycler view.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            LetterIndexBar.this.canHide = true;
            LetterIndexBar.this.onHidden();
            LetterIndexBar.this.recyclerView.onPostScroll();
        }
    };

    @Override
    public int getThumbHeight() {
        return (int) this.thumbHeight;
    }

    @Override
    public final boolean isDragging() {
        return this.dragging;
    }

    @Override
    public final boolean isFastScrolling() {
        return this.isScrolling;
    }

    // Keeps the popup next to the last touch position, inside the bar
    @Override
    public final void onShown() {
        if (this.popupView == null) {
            return;
        }
        // Bottom edge of the popup, measured from the bar's content top.
        int popupBottom = this.popupView.getTop() + this.popupView.getHeight() - getTop() - getPaddingTop();
        float height = this.contentHeight;
        float bottom = popupBottom;
        int maxOffset = (int) (height - bottom - this.itemHeight / 2.0f);
        // Moves the popup down to the touch, but never above its layout position and never past
        // half an item before the content end. For example, with contentHeight 560, popup bottom
        // 100, itemHeight 20 and a touch at 600, the translation is capped at 450.
        float translationY = Math.max(0.0f, Math.min(this.lastTouchY - bottom, maxOffset));
        this.popupView.setTranslationY(translationY);
    }

    @Override
    public final void onHidden() {
        // The fade starts, but the view is set to GONE straight away.
        animatePopup(false);
        if (this.popupView != null) {
            this.popupView.setVisibility(View.GONE);
        }
        this.popupShown = false;
    }

    @Override
    public final void onRecycle() {
        // Fades the popup in and makes it visible again.
        animatePopup(true);
        this.popupView.setVisibility(View.VISIBLE);
        this.popupShown = true;
    }

    public void setThumbHeight(float thumbHeight) {
        // The next onMeasure replaces this value with itemHeight.
        this.thumbHeight = thumbHeight;
        invalidate();
    }

    public void setThumbRound(float thumbRound) {
        this.thumbRound = thumbRound;
        invalidate();
    }

    public void setThumbWidth(float thumbWidth) {
        this.thumbWidth = thumbWidth;
        invalidate();
    }

    public void setThumbColor(int thumbColor) {
        // There is no invalidate here, so the new color appears at the next draw.
        this.thumb.color = thumbColor;
    }

    /**
     * Holds the thumb's clamped offset from the content top, its color (0 until set) and the
     * rectangle that onDraw highlights.
     */
    final class Thumb {
        int offsetY;
        int color;
        RectF rect = new RectF();
    }
}
