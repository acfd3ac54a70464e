package com.miui.home.launcher.allapps;

import android.content.Intent;
import android.view.View;

import com.miui.home.launcher.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's app pages as AllAppsContainerView drives them: a single A–Z page
 * (AllAppsSingleTypeContainerView) or one page per category (AllAppsCategoryContainerView).
 */
public interface AllAppsContainer {
    void setUp(AlphabeticalAppsList apps, AllAppsContainerView containerView);

    void setApps(AlphabeticalAppsList apps);

    void onAppsChanged(List<AppInfo> added, ArrayList<AppInfo> removed, Intent intent);

    AllAppsRecyclerView getCurrentRecyclerView();

    List<AllAppsRecyclerView> getAllRecyclerView();

    View getAllAppsView();

    int getCurrentPagePosition();

    void setTopPadding(int top);

    /** The drawer was opened: back to the first page, scrolled to the top. */
    void onContainerShown();

    void onResume();

    void onPause();

    void onBackPressed();

    /** Whether this page takes part (scroll bar shown) while the hidden-apps page is not. */
    void setActive(boolean active);

    /** Shows the apps, or keeps them hidden while a colour filter is being applied. */
    void updateAppsVisibility(boolean visible);

    boolean isScrolling();

    boolean isCategoryEditShowing();

    /** Applies the drawer background colours. */
    void refreshView();

    void applyCustomBackgroundStyle();

    void applyDefaultBackgroundStyle();

    void destroy();
}
