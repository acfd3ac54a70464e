/*
 * Base RecyclerView item decoration that reserves space after each item and draws a divider there,
 * leaving the exact geometry to subclasses. The constructor picks one drawing mode from a
 * DecorationBuilder: a PaintProvider first, then a ColorProvider, then a drawable, which is the
 * theme's list divider if none is given. getItemOffsets and onDraw both skip the last row unless
 * showLastDivider is set, then hand off to setItemOffsets and getDividerBounds. In a grid,
 * getDividerBounds receives the row number, and only the first column draws, so each row gets a
 * single divider.
 */
package com.mi.android.globallauncher.commonlib.recycleview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mi.android.globallauncher.commonlib.R;

/**
 * RecyclerView Decoration to place divider on each item with flexible configuration
 * support Drawable, Color, Paint, and maintaining of divider space and its offset.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

  /**
   * Passed to obtainStyledAttributes to fetch the current theme's list divider drawable, read back
   * at index 0.
   */
  private static final int[] DIVIDER_ATTRS = { android.R.attr.listDivider };

  /**
   * Set once by the constructor and switched on in onDraw; it decides which provider is read for
   * each divider.
   */
  protected DividerType dividerType = DividerType.DRAWABLE;
  protected DrawableProvider drawableProvider;
  protected ColorProvider colorProvider;
  protected PaintProvider paintProvider;
  protected SizeProvider sizeProvider;
  protected DividerOptions options;
  /**
   * Shared across children in COLOR mode; in PAINT mode it is replaced by the provider's paint for
   * every drawn child.
   */
  private Paint paint;
  protected boolean showLastDivider;
  protected boolean hideFirstDivider;

  protected FlexibleDividerDecoration(DecorationBuilder builder) {
    if (builder.paintProvider != null) {
      dividerType = DividerType.PAINT;
      paintProvider = builder.paintProvider;
    } else if (builder.colorProvider != null) {
      dividerType = DividerType.COLOR;
      colorProvider = builder.colorProvider;
      // Create paint to draw divider line.
      paint = new Paint();
      sizeProvider = builder.sizeProvider;
      // A colour line needs a stroke width, so without a size provider the line is 2 pixels wide.
      if (sizeProvider == null) {
        sizeProvider = new SizeProvider() {
          @Override
          public int getSize() {
            return 2;
          }
        };
      }
    } else {
      dividerType = DividerType.DRAWABLE;
      if (builder.drawableProvider == null) {
        // If no drawable is set, use the default divider.
        final TypedArray a = builder.context.obtainStyledAttributes(DIVIDER_ATTRS);
        // Get default divider from theme.
        final Drawable drawable = a.getDrawable(0);
        // The drawable is read before the TypedArray is recycled, so the anonymous provider keeps
        // a usable reference.
        a.recycle();
        drawableProvider = new DrawableProvider() {
          @Override
          public Drawable getDrawable() {
            return drawable;
          }
        };
      } else {
        // When both divider size and drawable are set, divider size priority is higher than drawable's intrinsic height.
        drawableProvider = builder.drawableProvider;
      }
      // May stay null here; InsetDividerDecoration then uses the drawable's intrinsic height as
      // the divider size.
      sizeProvider = builder.sizeProvider;
    }
    options = builder.options;
    showLastDivider = builder.showLastDivider;
    hideFirstDivider = builder.hideFirstDivider;
  }

    // Draws the dividers of the visible children.
    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent) {
        // With no adapter there are no items, so nothing is drawn.
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }

        final int childCount = parent.getChildCount();

        // Computed once per pass; outside a grid it is always 1.
        int lastRowSize = getLastRowSize(parent);
        int adapterCount = adapter.getItemCount();
        int lastChildPosition = -1;
        for (int i = 0; i < childCount; i++) {
            final View childView = parent.getChildAt(i);
            // Positions only move forward in this loop: a child with a smaller position than one
            // already handled is skipped.
            int childAdapterPosition = parent.getChildAdapterPosition(childView);
            // Adapter position may not in order.
            if (childAdapterPosition < lastChildPosition) {
                continue;
            }
            lastChildPosition = childAdapterPosition;
            // Example: a list of 10 items has lastRowSize 1, so position 9 (9 >= 10 - 1) gets no
            // divider unless showLastDivider is set.
            if (!showLastDivider && childAdapterPosition >= adapterCount - lastRowSize) {
                continue;
            }

            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                final GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
                // Holds the child's column (its span index), not a span size; only column 0 goes
                // on, so one divider is drawn per grid row.
                final int childSpanSize = lookup.getSpanIndex(childAdapterPosition, layoutManager.getSpanCount());

                if (childSpanSize > 0) {
                    continue;
                }
            }

            // getSpanIndex gives the row number in a grid and the adapter position otherwise; the
            // subclass receives it as childIndex.
            final Rect dividerBounds = getDividerBounds(getSpanIndex(childAdapterPosition, parent), parent, childView);
            switch (dividerType) {
                case DRAWABLE:
                    final Drawable dr = drawableProvider.getDrawable();
                    dr.setBounds(dividerBounds);
                    dr.draw(canvas);
                    break;
                case PAINT:
                    // The provider's paint is fetched per child, so it may differ between
                    // dividers.
                    paint = paintProvider.getPaint();
                    // Draws from the bounds' top-left to bottom-right corner;
                    // InsetDividerDecoration gives equal top and bottom here, so the line is
                    // horizontal.
                    canvas.drawLine(dividerBounds.left, dividerBounds.top,
                            dividerBounds.right, dividerBounds.bottom, paint);
                    break;
                case COLOR:
                    // Colour and stroke width are reapplied to the one shared Paint for every
                    // child, so provider changes take effect on the next draw.
                    paint.setColor(colorProvider.getColor());
                    paint.setStrokeWidth(sizeProvider.getSize());
                    canvas.drawLine(dividerBounds.left, dividerBounds.top,
                            dividerBounds.right, dividerBounds.bottom, paint);
                    break;
            }
        }
    }


  // Reserves the space for the divider of the given item.
  @Override
  public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    final int adapterPosition = parent.getChildAdapterPosition(view);
    // Requires an attached adapter, since its item count is read without a null check.
    final int adapterCount = parent.getAdapter().getItemCount();
    final int lastRowSize = getLastRowSize(parent);

    // No divider after the last row
    if (!showLastDivider && adapterPosition >= adapterCount - lastRowSize) {
      return;
    }

    final int spanIndex = getSpanIndex(adapterPosition, parent);
    // The subclass decides the side and amount of reserved space; every item outside the skipped
    // last row gets the same offsets.
    setItemOffsets(outRect, parent);
  }

    /**
     * Returns the divider rectangle for one child; childIndex is the row number in a grid, the
     * adapter position otherwise.
     */
    protected abstract Rect getDividerBounds(int childIndex, RecyclerView parent, View child);

    /**
     * Fills outRect with the space to reserve around an item that has a divider.
     */
    protected abstract void setItemOffsets(Rect outRect, RecyclerView parent);

    /**
     * Only a LinearLayoutManager, or a subclass such as GridLayoutManager, with reverse layout set
     * counts as reversed; any other layout manager gives false.
     */
    protected static boolean isReverseLayout(RecyclerView parent) {
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        return (layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getReverseLayout());

    }

    /**
     * Counts the items in the grid's last row by scanning back to the last position in column 0.
     * Example: 8 items in 3 columns of span 1 puts position 6 in column 0, so the size is 8 - 6 =
     * 2. Other layout managers and an empty adapter give 1.
     */
    private static int getLastRowSize(RecyclerView parent) {
        int lastRowSize = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
            int spanCount = layoutManager.getSpanCount();
            int adapterCount = parent.getAdapter().getItemCount();
            for (int i = adapterCount - 1; i >= 0; i--) {
                if (spanSizeLookup.getSpanIndex(i, spanCount) == 0) {
                    lastRowSize = adapterCount - i;
                    break;
                }
            }
        }
        return lastRowSize;
    }

    /**
     * For a GridLayoutManager returns the row (span group index) of the position; for any other
     * manager it returns the position itself.
     */
    private static int getSpanIndex(int adapterPosition, RecyclerView parent) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
            int spanCount = layoutManager.getSpanCount();
            int spanIndex = spanSizeLookup.getSpanGroupIndex(adapterPosition, spanCount);
            return spanIndex;
        }
        return adapterPosition;
    }


    /**
     * Collects the providers and flags read by the FlexibleDividerDecoration constructor; T is the
     * concrete builder type, so chained calls return the subclass.
     */
    public static class DecorationBuilder<T extends DecorationBuilder> {
        protected Resources resources;
        public Context context;
        /**
         * An empty anonymous DividerOptions, copied into the decoration's options field.
         */
        DividerOptions options = new DividerOptions() {
        };
        DrawableProvider drawableProvider;
        public ColorProvider colorProvider;
        PaintProvider paintProvider;
        SizeProvider sizeProvider;
        /**
         * Default false: the last row gets neither reserved space nor a divider.
         */
        boolean showLastDivider = false;
        boolean hideFirstDivider = false;

        public DecorationBuilder(Context context) {
            this.context = context;
            this.resources = context.getResources();
        }

        public final T useDefaultSize() {
            // Reads the size from the dp0_3 dimension resource, converted to whole pixels by
            // getDimensionPixelSize.
            int size = resources.getDimensionPixelSize(R.dimen.dp0_3);
            sizeProvider = new SizeProvider() {
                @Override
                public int getSize() {
                    return size;
                }
            };
            // Unchecked cast that relies on T being the builder's own class, as InsetBuilder
            // declares it.
            return (T) this;
        }

        /** Draws every divider in the given colour. */
        public final T color(int color) {
            // With a colour provider the decoration draws in COLOR mode, unless a paint provider
            // is also set.
            colorProvider = new FixedColorProvider(this, color);
            return (T) this;
        }

        public final T showLastDivider() {
            // Makes both the reserved space and the drawing include the last row.
            showLastDivider = true;
            return (T) this;
        }
    }

  /**
   * Extra divider options; declares no members.
   */
    public interface DividerOptions {
  }

  /**
   * Divider type. Default is DRAWABLE.
   */
  protected enum DividerType {
    DRAWABLE, PAINT, COLOR
  }

    /**
     * Interface for controlling divider color.
     */
    public interface ColorProvider {
        /**
         * Read once per drawn divider in COLOR mode.
         */
        int getColor();
    }

    /**
     * Interface for controlling divider paint.
     */
    public interface PaintProvider {
        /**
         * Read once per drawn divider in PAINT mode; InsetDividerDecoration also uses its stroke
         * width as the reserved size.
         */
        Paint getPaint();
    }

    /**
     * Interface for controlling divider size.
     */
    public interface SizeProvider {
        /**
         * Size in pixels, used as the stroke width in COLOR mode and as the reserved space.
         */
        int getSize();
    }

    /**
     * Interface for controlling divider drawable.
     */
    public interface DrawableProvider {
        /**
         * Read once per drawn divider in DRAWABLE mode; its bounds are reset before each draw.
         */
        Drawable getDrawable();
    }
}
