/*
 * Shows a four-column grid of recommendations under a title when search state allows, and
 * otherwise hides the title. The owner sets allAppsView and searchResultProvider directly. The
 * child views are looked up in onFinishInflate, so showRecommendation only works after inflation.
 * When every check passes, showRecommendation reports a page view and a show event, then attaches
 * and refreshes the provider's adapter.
 */
package com.miui.home.launcher.search;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.BaseSearchBarController;
import com.miui.home.launcher.commercial.CommercialReporter;
import com.miui.home.launcher.search.recommend.RecommendManager;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;

public class SearchResultMaskView extends RelativeLayout {
    /**
     * Must be set, with search mode 0, before recommendations can show.
     */
    public BaseSearchBarController allAppsView;
    /**
     * Supplies the recommendation count and adapter; while null, only the title is hidden.
     */
    public RecommendManager searchResultProvider;
    private RecyclerView recyclerView;
    private TextView recommendTitle;

    public SearchResultMaskView(Context context) {
        super(context);
    }

    public SearchResultMaskView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SearchResultMaskView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both ids must exist in the inflated layout, since showRecommendation uses these views
        // without null checks.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recommendTitle = (TextView) findViewById(R.id.recommend_title);
    }

    public void setNeedToShowUniSearchContentOnMaskView(boolean needToShow) {

    }

    public final void showRecommendation() {
        // The checks short-circuit left to right, so getCount is only reached once the provider is
        // known to be non-null.
        if (canShowRecommendation() && searchResultProvider != null && RecommendManager.isRecommendEnabled() && searchResultProvider.getCount() > 0) {
            AdReportHelper.reportPV("1.339.4.3");
            CommercialReporter.reportRecommendShow(null);
            recommendTitle.setVisibility(VISIBLE);
            // Each successful call builds a new vertical, non-reversed manager that replaces the
            // previous one.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(),
                    4, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(searchResultProvider.getAdapter());
            searchResultProvider.getAdapter().refreshData();
        } else {
            // Only the title is hidden here; the grid keeps any adapter and visibility it already
            // had.
            recommendTitle.setVisibility(GONE);
        }
    }

    private boolean canShowRecommendation() {
        return !isSearchBlocked()
                && allAppsView != null
                && allAppsView.getSearchMode() == 0;
    }

    private static boolean isSearchBlocked() {
        boolean blocked;
        // A missing launcher or all-apps container counts as not blocked.
        Launcher launcher = MainApplication.getLauncher();
        blocked = launcher != null && launcher.allAppsContainer != null
                && launcher.allAppsContainer.searchBlocked;
        return blocked;
    }
}
