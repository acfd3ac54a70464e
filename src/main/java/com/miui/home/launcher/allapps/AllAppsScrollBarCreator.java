/*
 * Creates the fast scroll bar for the all-apps recycler view and adds it to container,
 * right-aligned and 18 dp wide. LauncherUtils2.isUseLetterFastScrollBar selects a LetterIndexBar;
 * otherwise a DefaultFastScrollBar is built, with its height reduced by the navigator height only
 * in category mode. container and popupView are fields set by the owner and must be in place
 * before createScrollBar runs, since it adds the bar to container and hands it popupView.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miui.home.R;
import com.miui.home.launcher.BaseRecyclerViewScrollBar;
import com.miui.home.launcher.DefaultFastScrollBar;
import com.miui.home.launcher.LetterIndexBar;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeListener;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.ScreenUtils;
import com.miui.home.settings.background.DrawerBackgroundHelper;
import com.miui.home.settings.background.DrawerColorProvider;

final class AllAppsScrollBarCreator {
    ViewGroup container;
    PrefChangeListener prefObserver;
    View popupView;
    BaseRecyclerViewScrollBar.OnSelectIndexItemListener selectListener;
    AllAppsRecyclerView recyclerView;
    private final Resources resources;
    /**
     * Computed once in the constructor: screen height minus status bar, navigation bar and the
     * dp180 dimension. For example 2340 - 80 - 130 - 540 gives 1590 px.
     */
    private int availableHeight;
    private int navigatorHeight;

    AllAppsScrollBarCreator(AllAppsRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        Context context = recyclerView.getContext();
        resources = context.getResources();
        availableHeight = (int) (ScreenUtils.getScreenHeight()
                - ScreenUtils.getStatusBarHeight(context)
                - ScreenUtils.getNavigationBarHeight(context)
                - resources.getDimension(R.dimen.dp180));
        navigatorHeight = (int) resources.getDimension(R.dimen.common_navigator_height);
    }

    final BaseRecyclerViewScrollBar createScrollBar() {
        BaseRecyclerViewScrollBar scrollBar;
        Context context = recyclerView.getContext();
        // Read on every call, but only the default scroll bar branch uses it.
        boolean isCategoryAllAppMode = DefaultPrefManager.sInstance.isAllAppsModeCategory();
        RelativeLayout.LayoutParams indexBarParams;
        if (LauncherUtils2.isUseLetterFastScrollBar()) {
            LetterIndexBar fastScrollBar = new LetterIndexBar(context);
            scrollBar = fastScrollBar;
            // Letter colour comes from DrawerColorProvider when the drawer's transparency is
            // visible in the current mode, otherwise from the scrollbar_normal_color resource.
            if (DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode()) {
                fastScrollBar.setTextColor(DrawerColorProvider.sInstance.getScrollBarNormalTextColor());
            } else {
                fastScrollBar.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.scrollbar_normal_color));
            }
            fastScrollBar.setTextSize(resources.getDimension(R.dimen.dp8_8));
            fastScrollBar.setThumbRound(resources.getDimension(R.dimen.dp5_5));
            fastScrollBar.setThumbWidth(resources.getDimension(R.dimen.dp11));
            fastScrollBar.setThumbColor(resources.getColor(R.color.letter_bar_high_light_blue));
            fastScrollBar.setTypeFace(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            int totalHeight = availableHeight;
            // dp18 wide and MATCH_PARENT tall.
            indexBarParams = new RelativeLayout.LayoutParams((int) resources.getDimension(R.dimen.dp18), ViewGroup.LayoutParams.MATCH_PARENT);
            // The letter bar always subtracts the navigator height, whether or not category mode
            // is on.
            int height = totalHeight - navigatorHeight;
            fastScrollBar.setPadding(0,
                    (int) resources.getDimension(R.dimen.letter_scroll_bar_padding_top),
                    0,
                    (int) resources.getDimension(R.dimen.letter_scroll_bar_padding_bottom));
            fastScrollBar.setTextAlpha(79);
            fastScrollBar.setMinimumHeight(height);
            indexBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.container.addView(scrollBar, indexBarParams);
        } else {
            DefaultFastScrollBar defaultFastScrollBar = new DefaultFastScrollBar(context);
            scrollBar = defaultFastScrollBar;
            defaultFastScrollBar.setTrackBarColor(resources.getColor(R.color.default_fast_scroll_bar_track_color));
            defaultFastScrollBar.setTextColor(resources.getColor(R.color.black));
            defaultFastScrollBar.setThumbHeight(resources.getDimension(R.dimen.dp64));
            defaultFastScrollBar.setThumbRound(resources.getDimension(R.dimen.dp5_5));
            defaultFastScrollBar.setThumbWidth(resources.getDimension(R.dimen.dp6_5));
            defaultFastScrollBar.setPopViewBottomOffset((int) resources.getDimension(R.dimen.dp8));
            defaultFastScrollBar.setThumbColor(resources.getColor(R.color.thumb_color_blue));
            RelativeLayout.LayoutParams fsbParams = new RelativeLayout.LayoutParams((int) resources.getDimension(R.dimen.dp18), ViewGroup.LayoutParams.MATCH_PARENT);

            int topMargin = (int) resources.getDimension(R.dimen.dp12);
            fsbParams.addRule(11);
            fsbParams.setMargins(0, topMargin, 0, 0);
            // The default bar subtracts its top margin, and the navigator height only in category
            // mode. Example: 1590 - 36 - 150 = 1404 in category mode, 1554 otherwise.
            int restHeight = availableHeight -   topMargin;
            if (isCategoryAllAppMode) {
                restHeight -= navigatorHeight;
            }
            defaultFastScrollBar.setMinimumHeight(restHeight);
            // Left padding of 18 dp minus the thumb width pushes the thumb to the right edge of
            // the 18 dp wide bar.
            defaultFastScrollBar.setPadding(((int) resources.getDimension(R.dimen.dp18)) - defaultFastScrollBar.getThumbWidth(), 0, 0, 0);
            this.container.addView(defaultFastScrollBar, fsbParams);
        }
        // Both kinds get the popup view and are set up against the recycler view; registering the
        // returned bar with the recycler view is left to the caller.
        scrollBar.setPopupView(this.popupView);
        scrollBar.setUp(this.recyclerView);
        return scrollBar;
    }
}
