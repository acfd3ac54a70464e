/*
 * Raises an all-apps header's elevation in step with the list's scroll. The constructor reads the
 * maximum elevation and the scroll distance that reaches it, then installs an outline. onScrolled,
 * registered on a RecyclerView, sets the elevation from the current scroll offset.
 */
package com.miui.home.launcher.allapps;

import android.content.res.Resources;
import android.graphics.Outline;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.miui.home.R;
import com.miui.home.launcher.BaseRecyclerView;
import com.miui.home.launcher.util.LauncherUtils2;

public final class HeaderElevationController extends RecyclerView.OnScrollListener {
    final View headerView;
    private final float maxElevation;
    final int outlineInset;
    private ViewOutlineProvider outlineProvider;
    private int scrollY = 0;
    private final float scrollToElevation;

    public HeaderElevationController(View view) {
        this.headerView = view;
        Resources resources = this.headerView.getContext().getResources();
        this.maxElevation = resources.getDimension(R.dimen.all_apps_header_max_elevation);
        this.outlineInset = LauncherUtils2.dipToPx(this.maxElevation, resources.getDisplayMetrics());
        this.scrollToElevation = resources.getDimension(R.dimen.all_apps_header_scroll_to_elevation);
        this.outlineProvider = new ViewOutlineProvider() {
            @Override
            public final void getOutline(View view, Outline outline) {
                // The outline reaches outlineInset past the left, top and right edges but ends at
                // the header's bottom.
                outline.setRect(-HeaderElevationController.this.outlineInset, -HeaderElevationController.this.outlineInset, HeaderElevationController.this.headerView.getWidth() + HeaderElevationController.this.outlineInset, HeaderElevationController.this.headerView.getHeight());
            }
        };
        this.headerView.setOutlineProvider(this.outlineProvider);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The cast requires the list to be a BaseRecyclerView.
        this.scrollY = ((BaseRecyclerView) recyclerView).getCurrentScrollY();
        // The ratio is clamped to 1. With scrollToElevation 100 and maxElevation 8, scrollY 50
        // gives 0.5 and elevation 4, while scrollY 300 clamps to 1 and gives elevation 8.
        float min = Math.min((float) this.scrollY, this.scrollToElevation) / this.scrollToElevation;
        float f = this.maxElevation * min;
        // Skips setElevation when the value is unchanged.
        if (Float.compare(this.headerView.getElevation(), f) != 0) {
            this.headerView.setElevation(f);
        }
    }
}
