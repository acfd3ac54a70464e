/*
 * A card container whose header icon and settings button come from XML attributes. All children,
 * the inflated header included, are stacked top to bottom. onMeasure takes the widest child and
 * sums child heights and vertical margins, adds padding, then clamps each axis to the parent's
 * measure spec. onLayout places each child at its left margin, one below another. The
 * constructor's 10dp bottom padding counts toward the measured height.
 */
package com.mi.android.pocolauncher.assistant.search.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mi.android.pocolauncher.assistant.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class GlobalSearchCard extends FrameLayout {
    private ImageView headerIcon;
    private LinearLayout keywordsTitleContainer;
    private int contentWidth;
    private int contentHeight;
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private ImageView settingButton;


    public GlobalSearchCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both attributes are resource ids defaulting to 0; the TypedArray is recycled before the
        // header is inflated.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ms_GlobalSearchCard);
        int headerIconRes = typedArray.getResourceId(R.styleable.ms_GlobalSearchCard_ms_headerIcon, 0);
        int headerButtonSrc = typedArray.getResourceId(R.styleable.ms_GlobalSearchCard_ms_headerButton, 0);
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.ms_search_card_header, this, true);
        keywordsTitleContainer = findViewById(R.id.keywords_title_container);
        headerIcon = findViewById(R.id.header_icon);
        headerIcon.setImageResource(headerIconRes);

        settingButton = findViewById(R.id.header_but);
        settingButton.setImageResource(headerButtonSrc);

        // Sets left, top and right padding to 0 and the bottom to 10dp, replacing any padding
        // given in XML.
        setPadding(0,0,0, DensityUtil.dp2px(10.0F));

    }

    /**
     * Sets the click handler of the header button loaded from ms_headerButton.
     */
    public void setSetingClickCallback(OnClickListener onClickListener) {
        settingButton.setOnClickListener(onClickListener);
    }

    public ImageView getSettingBut() {
        return settingButton;
    }

    public void setIconImageResource(int resId) {
        headerIcon.setImageResource(resId);
    }

    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reset on every pass because the loop below accumulates into them.
        contentWidth = 0;
        contentHeight = 0;

        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        // Children are stacked vertically
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The cast holds for FrameLayout children, whose layout params extend
            // MarginLayoutParams.
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            contentWidth = Math.max(contentWidth, child.getMeasuredWidth());
            // Example: children 100px and 50px tall, each with 8px top and bottom margins, give
            // contentHeight 100+16+50+16 = 182.
            contentHeight += child.getMeasuredHeight() + layoutParams.bottomMargin + layoutParams.topMargin;
        }

        // Padding wraps the content; with 30px of bottom padding the example reaches a
        // measuredHeight of 212.
        measuredWidth = paddingLeft + contentWidth + paddingRight;
        measuredHeight = paddingTop + contentHeight + paddingBottom;

        int width = measuredWidth;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (widthMode) {
            // AT_MOST keeps the content width unless the parent allows less; EXACTLY and
            // UNSPECIFIED take the spec size as it is.
            case MeasureSpec.AT_MOST:
                width = Math.min(width, widthSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            default:
                width = 0;
                break;
        }

        int height = measuredHeight;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = Math.min(height, heightSize);
                break;
            // Unlike the width, an unspecified height keeps the content height.
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            default:
                height = 0;
                break;
        }


        setMeasuredDimension(width, height);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are repositioned on every layout pass. Padding is not applied:
        // the first child sits at its top margin from 0.
        {
            int childCount = getChildCount();
            int top = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();

                int childLeft = layoutParams.leftMargin;
                // A child's top margin is added before it is placed, and its height plus bottom
                // margin after, so margins separate neighbours the same way onMeasure counted
                // them.
                top += layoutParams.topMargin;
                child.layout(childLeft, top,
                        childLeft + child.getMeasuredWidth(),
                        top + child.getMeasuredHeight());
                top += child.getMeasuredHeight() + layoutParams.bottomMargin;
            }
        }
    }
}
