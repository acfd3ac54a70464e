/*
 * Draws a divider drawable under each RecyclerView item that the inherited filter accepts, and
 * reserves the divider's height below those items. The constructor loads the drawable once and
 * keeps its left and right padding as horizontal insets. Both onDraw and getItemOffsets ask
 * shouldDecorate, so space is reserved exactly where a divider is drawn.
 */
package com.mi.android.newsflow.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mi.android.newsflow.R;

public final class DividerItemDecoration extends FilterItemDecoration
{
    /**
     * Reused by onDraw for every child's decorated bounds, so no Rect is allocated per item per
     * frame.
     */
    private final Rect bounds;
    private Drawable divider;
    private int paddingLeft;
    private int paddingRight;

    public DividerItemDecoration(Context pContext, FilterItemDecoration.ItemFilter itemFilter )
    {
        super(pContext, itemFilter);
        bounds = new Rect();
        int drawableId = R.drawable.nf_deco_divider;

        // Reads the context field that the superclass constructor has just assigned.
        divider = android.support.v7.content.res.AppCompatResources.getDrawable(context, drawableId);

        Rect tmpRect = new Rect();
        // The drawable's padding, not its size, supplies the insets: left and right padding of 16
        // on a 1080-wide list give a divider from x=16 to x=1064.
        divider.getPadding(tmpRect);
        paddingLeft = tmpRect.left;
        paddingRight = tmpRect.right;
    }

    // 在每个需要修饰的Item底部绘制分隔线
    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView)
    {
        if(recyclerView.getLayoutManager() == null || divider == null)
        {
            return;
        }

        // Paired with restore() below so the canvas state is unchanged for later drawing.
        canvas.save();
        int left = paddingLeft;
        int right = recyclerView.getWidth() - paddingRight;
        int childCount = recyclerView.getChildCount();
        for(int i = 0; i < childCount; i++)
        {
            if(!shouldDecorate(recyclerView, recyclerView.getChildAt(i)))
            {
                // 调用了父类的shouldDecorate()函数
                continue;
            }
            View child = recyclerView.getChildAt(i);
            // These bounds include the offsets added by getItemOffsets, so bounds.bottom is the
            // bottom edge of the reserved gap.
            recyclerView.getDecoratedBoundsWithMargins(child, bounds);
            // Adding translationY makes the divider follow items that are being animated.
            int top = bounds.bottom + Math.round(child.getTranslationY());
            // The divider fills the gap upward from the bottom: bounds.bottom 300, translation 0
            // and intrinsic height 2 give a band from y=298 to y=300.
            int bottom = top - divider.getIntrinsicHeight();
            divider.setBounds(left, bottom, right, top);
            divider.draw(canvas);
        }

        canvas.restore();
    }

    // 为需要修饰的Item在底部留出分隔线的高度
    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State s)
    {
        // Only a bottom offset is set, and only for accepted items; every other item gets an
        // all-zero offset.
        if(shouldDecorate(recyclerView, view)) //调用了父类的shouldDecorate()函数
            rect.set(0, 0, 0, divider.getIntrinsicHeight());
        else
            rect.set(0, 0, 0, 0);
    }
}
