/*
 * Builds one TextView per tag in setTags and lays them out itself in wrapped lines: onMeasure runs
 * the wrapping to find the height, and onLayout repeats the same wrapping to place each child,
 * mirroring x positions when the layout direction is right-to-left. Text color and a fresh rounded
 * border are applied to every current tag whenever the tags or either color change. The break test
 * in both passes must stay equivalent or tags would be drawn outside the measured height.
 */
package com.miui.home.launcher.search;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The row of auto-suggest chips in the drawer search: each suggestion is a bordered tag, tags flow
 * onto further lines when a line is full, and the order is mirrored for right-to-left layouts.
 * Tapping a tag hands its text to the listener.
 */
public class ReversibleTagGroup extends ViewGroup {
    /**
     * Used both between tags on a line and between lines.
     */
    private final int spacing;
    private final int paddingH;
    private final int paddingV;
    private int textColor = 0x99000000;
    private int borderColor = 0x1A000000;
    private OnTagClickListener tagClickListener;

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    public ReversibleTagGroup(Context context) {
        this(context, null);
    }

    public ReversibleTagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.spacing = dp(8);
        this.paddingH = dp(12);
        this.paddingV = dp(6);
    }

    /**
     * Converts dp to pixels, truncating to an int.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTags(List<String> tags) {
        // Replaces all tags; a null list leaves the group empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (final String tag : tags) {
            TextView tagView = new TextView(getContext());
            tagView.setText(tag);
            tagView.setSingleLine(true);
            tagView.setGravity(Gravity.CENTER);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tagView.setPadding(this.paddingH, this.paddingV, this.paddingH, this.paddingV);
            // The listener is read at click time, so setting it after setTags still takes effect.
            tagView.setOnClickListener(v -> {
                if (this.tagClickListener != null) {
                    this.tagClickListener.onTagClick(tag);
                }
            });
            addView(tagView);
        }
        applyColors();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        applyColors();
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        applyColors();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    private void applyColors() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tagView = (TextView) getChildAt(i);
            tagView.setTextColor(this.textColor);
            GradientDrawable border = new GradientDrawable();
            border.setCornerRadius(dp(16));
            border.setStroke(dp(1), this.borderColor);
            tagView.setBackground(border);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width available for tags inside the padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each tag is capped at the line width; its height is left free.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            int childWidth = child.getMeasuredWidth();
            // Example: maxWidth 300, spacing 8, widths 120, 120, 100: after two tags lineWidth is
            // 248, and 248 + 8 + 100 = 356 > 300, so the third starts a new line. The lineWidth >
            // 0 test keeps a tag on an empty line even if it alone is too wide.
            if (lineWidth > 0 && lineWidth + this.spacing + childWidth > maxWidth) {
                height += lineHeight + this.spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? this.spacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Adds the last line's height, with no spacing after it.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // The width always takes the spec's size; the height is fitted to the spec by resolveSize.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int width = r - l;
        int maxWidth = width - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            // x already holds the trailing spacing, so this matches the measure pass's lineWidth +
            // spacing + childWidth test.
            if (x > 0 && x + childWidth > maxWidth) {
                y += lineHeight + this.spacing;
                x = 0;
                lineHeight = 0;
            }
            // In right-to-left, x is measured from the right edge. Example: width 400, no padding,
            // x 0, childWidth 120 gives left 280.
            int left = rtl ? width - getPaddingRight() - x - childWidth : getPaddingLeft() + x;
            child.layout(left, y, left + childWidth, y + child.getMeasuredHeight());
            x += childWidth + this.spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
