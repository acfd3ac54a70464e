/*
 * FrameLayout whose height can follow its width. On each measure pass, a positive ratio replaces
 * the height spec with an exact size, and zero or a negative value leaves normal measuring.
 * setRatioXY changes the ratio at runtime and asks for a new layout.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ResizeFrameLayout extends FrameLayout {
    private RatioAttributes ratioHelper;

    public ResizeFrameLayout(Context context) {
        this(context, null);
    }

    public ResizeFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResizeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ratioHelper = new RatioAttributes(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec's size for EXACTLY or AT_MOST, or the suggested minimum when the spec is
        // UNSPECIFIED.
        int defaultWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // A positive ratio fixes the height to width * ratio
        if (!(ratioHelper.ratio <= 0.0f)) {
            // The cast truncates the result. For example, width 1080 with ratio 0.5625 gives
            // 607.5, so the height is exactly 607.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (defaultWidth * ratioHelper.ratio), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRatioXY(float ratioXY) {
        ratioHelper.ratio = ratioXY;
        // Without the layout request, the new ratio would apply only at the next measure pass that
        // something else triggers.
        requestLayout();
    }
}
