/*
 * Attaches an analytics click listener to a search app widget. Binding happens only when the
 * widget's provider matches one fixed component and the host view is the launcher's own host view
 * type. Each click then sends an event with the source type, the item's row and the grid's row
 * count.
 */
package com.miui.home.launcher.util;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.view.View;

import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.LauncherAppWidgetHostView;
import com.miui.home.launcher.LauncherConfig;

public final class SearchWidgetUtils {
    public static int SOURCE_WIDGET = 1;
    public static int SOURCE_BAR = 2;

    public static void bindSearchClick(AppWidgetHostView searchView, AppWidgetProviderInfo info, ItemInfo itemInfo) {
        // ComponentName equality compares package and class names, so a different provider in the
        // same package is not bound.
        if (getSearchComponent().equals(info.provider) && (searchView instanceof LauncherAppWidgetHostView)) {
            // The listener captures this itemInfo, so the row that is sent is read from that same
            // object at click time.
            searchView.setOnClickListener((View.OnClickListener) v -> onSearchClick(itemInfo, v));
        }
    }

    private static void onSearchClick(ItemInfo itemInfo, View source) {
        int type = SOURCE_WIDGET;
        if (itemInfo != null) {
            // The widget's row is sent 1-based, with the row count; a null itemInfo sends no event.
            EventBuilder.create("SearchView_Click").addParam("type", type).addParam("position", itemInfo.cellY + 1).addParam("row", LauncherConfig.getRowCount()).send();
        }
    }

    public static ComponentName getSearchComponent() {
        return new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchWidgetProvider");
    }
}
