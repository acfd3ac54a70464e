/*
 * Screen callbacks driven by CategoryPresenter. showCategories receives the enabled list first and
 * the disabled list second, and refreshView follows the data check.
 */
package com.miui.home.launcher.allapps.category;

import com.miui.home.launcher.allapps.item.ListItem;

import java.util.List;

public interface CategoryView extends CategoryMarker {
    void refreshView();

    void onCategoryRemoved(Category category);

    void showCategories(List<ListItem> list, List<ListItem> list2);

    void onCategoryAdded(Category category);

    void onCategoryUpdated(Category category);
}
