/*
 * Tears down the widget thumbnail list when its animation ends, but only if the container is still
 * visible. It hides the container, clears the text, preview image, tag and click listener of each
 * widget cell in the adapter's row views, then detaches the adapter.
 */
package com.miui.home.launcher;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.miui.home.R;
import com.miui.home.launcher.widget.WidgetCell;
import com.miui.home.launcher.widget.WidgetListAdapter;
import com.miui.home.launcher.widget.WidgetThumbnailView;

final class WidgetThumbnailAnimationListener implements Animation.AnimationListener {

    final Launcher launcher;

    WidgetThumbnailAnimationListener(final Launcher launcher) {
        super();

        this.launcher = launcher;
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // A container that is already hidden is left as it is, adapter included.
        if (this.launcher.widgetThumbnailContainer.getVisibility() == View.VISIBLE) {
            this.launcher.widgetThumbnailContainer.setVisibility(View.GONE);
            WidgetThumbnailView thumbnailView = this.launcher.widgetThumbnailContainer.widgetListView;
            if (thumbnailView.adapter != null) {
                WidgetListAdapter listAdapter = thumbnailView.adapter;
                // The row count is read again on each pass, and each row must hold a
                // widgets_cell_list whose children are all WidgetCell for the casts to hold.
                for (int row = 0; row < listAdapter.rowViews.size(); ++row) {
                    ViewGroup cellList = (ViewGroup) listAdapter.rowViews.get(row).findViewById(R.id.widgets_cell_list);
                    for (int cellIndex = 0; cellIndex < cellList.getChildCount(); ++cellIndex) {
                        WidgetCell cell = (WidgetCell) cellList.getChildAt(cellIndex);
                        cell.title.setText(null);
                        cell.preview.setImageDrawable(null);
                        cell.dimensions.setText(null);
                        // Clearing the tag and listener drops the cell's references to the old
                        // widget data.
                        cell.setTag(null);
                        cell.setOnClickListener(null);
                    }
                }
            }

            // setAdapter(null) runs even when the adapter was already null.
            thumbnailView.setAdapter(null);
        }
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }
}
