package com.miui.home.launcher.allapps;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.category.CategoryMarker;

import java.util.List;

/**
 * View side of the drawer's category presenter (AllAppsCategoryView): the category tabs and pages.
 */
public interface AllAppsPageContainer extends CategoryMarker {
    /** Rebuilds the tabs and pages from the categories now stored. */
    void requestCategoryReload();

    void onCategoryAppsChanged(Category category, List<AppInfo> apps);

    void onCategoryRenamed(Category category);
}
