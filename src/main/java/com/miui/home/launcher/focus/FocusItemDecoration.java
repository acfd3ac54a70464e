/*
 * Connects a FocusHighlighter to a RecyclerView: item offsets come from the FocusableAdapter by
 * adapter position, and onDraw paints the highlight beneath the items using each child's bounds in
 * its parent's coordinates.
 */
package com.miui.home.launcher.focus;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miui.home.launcher.FocusableAdapter;

/**
 * Paints the highlighter's rectangle in the RecyclerView. Item offsets come from the adapter.
 */
public final class FocusItemDecoration extends RecyclerView.ItemDecoration {
    private FocusableAdapter adapter;
    public FocusHighlighter highlighter;


    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
        FocusHighlighter itemDecoration = this.highlighter;
        // Nothing is drawn while the highlight is fully faded out.
        if (itemDecoration.alpha > 0.0f) {
            Rect highlightRect = itemDecoration.getHighlightRect();
            if (highlightRect != null) {
                // getHighlightRect returns a shared rect, so it is copied into highlightRect
                // before drawing; dirty lets the next invalidation clear this area.
                itemDecoration.highlightRect.set(highlightRect);
                canvas.drawRect(itemDecoration.highlightRect, itemDecoration.paint);
                itemDecoration.dirty = true;
            }
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
        int attachedPosition = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewAdapterPosition();
        adapter.getItemOffsets(attachedPosition, outRect);
    }

    public FocusItemDecoration(View view, FocusableAdapter adapter) {
        this.highlighter = new FocusHighlighter(view) {
            @Override
            public final void computeBounds(View view, Rect resultRect) {
                // Left, top, right and bottom are relative to the view's parent.
                resultRect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            }
        };
        this.adapter = adapter;
    }
}
