/*
 * Frame layout that can force its height to a fixed multiple of its width. It uses the ratio held
 * by an AspectRatioHelper built from the same attributes.
 */
package com.mi.android.newsflow.widgeet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ResizeFrameLayout extends FrameLayout {
    private AspectRatioHelper ratioHelper;

    public ResizeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ratioHelper=new AspectRatioHelper(context,attrs,defStyleAttr);
    }

    public ResizeFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ResizeFrameLayout(Context context) {
        this(context,null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AspectRatioHelper helper = this.ratioHelper;
        // A width spec of exactly 1080 with a ratio of 0.5 gives an exact height of 540, while a
        // ratio of zero or below leaves the parent's height spec unchanged.
        int defaultSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // A positive ratio derives the height from the measured width
        super.onMeasure(widthMeasureSpec,
                !(helper.ratio <= 0.0F) ? View.MeasureSpec.makeMeasureSpec((int) (defaultSize * helper.ratio), View.MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    public void setRatioXY(float ratioXY){
        ratioHelper.ratio = ratioXY;
        // Requesting layout makes the new ratio take effect on the next measure pass.
        requestLayout();
    }
}
