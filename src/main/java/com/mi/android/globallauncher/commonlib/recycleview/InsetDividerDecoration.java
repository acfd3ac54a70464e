/*
 * Draws a horizontal divider under each item, or above it when the layout is reversed, starting an
 * adjustable distance in from the left. InsetBuilder checks the provider combination and holds an
 * OffsetProvider that gives the left inset for each row or position. setItemOffsets reserves
 * getDividerSize pixels on the divider's side, and getDividerBounds places the divider inside that
 * space.
 */
package com.mi.android.globallauncher.commonlib.recycleview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider of this class can be placed on the bottom of the item.
 * Adjustable space is provided on the left of the divider line.
 */
public final class InsetDividerDecoration extends FlexibleDividerDecoration {

  /**
   * Starts as InsetBuilder's default provider, which returns 0 for every item.
   */
  private OffsetProvider offsetProvider;

    protected InsetDividerDecoration(InsetBuilder builder) {
    super(builder);
    offsetProvider = builder.offsetProvider;
  }

    @Override
    protected Rect getDividerBounds(int childIndex, RecyclerView parent, View child) {
        Rect bounds = new Rect(0, 0, 0, 0);
        final int childPaddingLeft = 0;
        final int childTranslationX = (int) ViewCompat.getTranslationX(child);
        final int childTranslationY = (int) ViewCompat.getTranslationY(child);
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Horizontal position and size
        bounds.left = parent.getPaddingLeft() + offsetProvider.getOffset(childIndex, parent) + childTranslationX;
        bounds.right = parent.getWidth() - parent.getPaddingRight() - childPaddingLeft + childTranslationX;

        final int dividerSize = getDividerSize();
        final boolean isReverseLayout = isReverseLayout(parent);

        if (dividerType == DividerType.DRAWABLE) {
            if (isReverseLayout) {
                // In reverse layout the divider sits above the child and ends where its top margin
                // begins.
                bounds.bottom = child.getTop() - lp.topMargin + childTranslationY;
                bounds.top = bounds.bottom - dividerSize;
            } else {
                // Example: a child bottom of 100, a bottom margin of 4 and a size of 2 make the
                // drawable fill y 104 to 106.
                bounds.top = child.getBottom() + lp.bottomMargin + childTranslationY;
                bounds.bottom = bounds.top + dividerSize;
            }
        } else {
            // If divider is a line rather than a Drawable, set divider position at center of the divider space.
            int halfSize = dividerSize / 2;
            // Example: a size of 3 gives halfSize 1, so a child ending at y 100 with no margin
            // draws its line at y 101, inside the reserved 100 to 103.
            if (isReverseLayout) {
                bounds.top = child.getTop() - lp.topMargin - halfSize + childTranslationY;
            } else {
                bounds.top = child.getBottom() + lp.bottomMargin + halfSize + childTranslationY;
            }
            // Zero height, because onDraw draws this as a line with the paint's stroke width.
            bounds.bottom = bounds.top;
        }
        // Without reserved space the divider is moved back by its own size, so it overlaps the
        // child instead.
        if (hideFirstDivider) {
            if (isReverseLayout) {
                bounds.top = bounds.top + dividerSize;
                bounds.bottom = bounds.bottom + dividerSize;
            } else {
                bounds.top = bounds.top - dividerSize;
                bounds.bottom = bounds.bottom - dividerSize;
            }
        }
        return bounds;
    }

    @Override
    protected void setItemOffsets(Rect outRect, RecyclerView parent) {
        if (hideFirstDivider) {
            // Reserves nothing when hideFirstDivider is set; getDividerBounds then shifts the
            // divider onto the child.
            outRect.set(0, 0, 0, 0);
        } else if (isReverseLayout(parent)) {
            // Reverse layout puts the divider above the item, so the space goes on top.
            outRect.set(0, getDividerSize(), 0, 0);

        } else {
            outRect.set(0, 0, 0, getDividerSize());

        }
    }

    /**
     * Tries the paint's stroke width first, then the size provider, then the drawable's intrinsic
     * height; COLOR mode always has a size provider, so only a drawable without one reaches the
     * last source.
     */
    private int getDividerSize() {
        if (paintProvider != null) {
            return (int) paintProvider.getPaint().getStrokeWidth();
        }
        if (sizeProvider != null) {
            return sizeProvider.getSize();
        }
        if (drawableProvider != null) {
            return drawableProvider.getDrawable().getIntrinsicHeight();
        }
        throw new RuntimeException("failed to get size");
    }

    public static final class InsetBuilder extends DecorationBuilder<InsetBuilder> {

        /**
         * Public and changed by assignment; the default inset is 0 for every item.
         */
        public OffsetProvider offsetProvider = new OffsetProvider() {
            @Override
            public int getOffset(int childPosition, RecyclerView parent) {
                return 0;
            }
        };

        public InsetBuilder(Context context) {
           super(context);
        }

        public InsetDividerDecoration build() {
            // A PaintProvider already carries colour and width, so setting a ColorProvider or
            // SizeProvider alongside it is rejected.
            if (paintProvider != null) {
                if (colorProvider != null) {
                    throw new IllegalArgumentException("Use setColor method of Paint class to specify line color. Do not provider ColorProvider if you set PaintProvider.");
                }
                if (sizeProvider != null) {
                    throw new IllegalArgumentException("Use setStrokeWidth method of Paint class to specify line size. Do not provider SizeProvider if you set PaintProvider.");
                }
            }
            return new InsetDividerDecoration(this);
        }

    }

    public interface OffsetProvider {
        /**
         * childPosition is the row number in a grid or the adapter position otherwise; returns the
         * left inset in pixels.
         */
        int getOffset(int childPosition, RecyclerView parent);
    }

}
