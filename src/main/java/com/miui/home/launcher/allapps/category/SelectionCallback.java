package com.miui.home.launcher.allapps.category;

import com.miui.home.launcher.ShortcutInfo;

import java.util.List;

/**
 * View side of AddCategoryAppsPresenter: receives the selected apps and the rest.
 */
public interface SelectionCallback extends CategoryMarker {
    void setData(List<ShortcutInfo> selected, List<ShortcutInfo> rest);
}
