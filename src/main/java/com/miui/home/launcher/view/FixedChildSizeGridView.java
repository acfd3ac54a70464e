/*
 * Lays out children as a grid of equal fixed-size cells, filled row by row in child order. Callers
 * set the column count and cell size. onMeasure derives the gap and the height, and onLayout
 * places each child by its index. setColumnNum must run before a measure with children, since
 * columnNum starts at 0 and both passes divide by it.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FixedChildSizeGridView extends FrameLayout {
    private int childHeight;
    private int childWidth;
    private int columnNum;
    private int spacing;

    public FixedChildSizeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnNum(int columnNum) {
        this.columnNum = Math.max(columnNum, 1);
    }

    public void setChildSize(int childWidth, int childHeight) {
        this.childWidth = Math.max(childWidth, 0);
        this.childHeight = Math.max(childHeight, 0);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            if (this.columnNum == 1) {
                this.spacing = 0;
            } else {
                // The spare width is split evenly between columns, and the same gap separates
                // rows. With width 1000 and 4 columns of 200, the gap is (1000-800)/3 = 66.
                this.spacing = (MeasureSpec.getSize(widthMeasureSpec) - (this.columnNum * this.childWidth)) / (this.columnNum - 1);
            }
            // One cell plus a cell and a gap for each extra row. 9 children in 4 columns give
            // (9-1)/4 = 2 extra rows, so 200+2*266 = 732.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(this.childHeight + (((getChildCount() - 1) / this.columnNum) * (this.childHeight + this.spacing)), MeasureSpec.EXACTLY));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int row = i / this.columnNum;
            int left = (i % this.columnNum) * (this.childWidth + this.spacing);
            int top = row * (this.childHeight + this.spacing);
            // Padding is not added. Child 5 with 4 columns lands in row 1, column 1, at left 266
            // and top 266.
            child.layout(left, top, this.childWidth + left, this.childHeight + top);
        }
    }
}
