package com.miui.home.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Point;

/**
 * An entry of the widget list for one widget provider. groupId, when set, puts it in a gadget
 * group's row. Dropping it adds a PendingAppWidgetItem of the same size.
 */
public class WidgetProviderItem extends ItemInfo {
    public final AppWidgetProviderInfo providerInfo;
    public int groupId;

    public WidgetProviderItem(AppWidgetProviderInfo providerInfo) {
        this.providerInfo = providerInfo;
        itemType = 4;
        user = providerInfo.getProfile();
        Point span = LauncherConfig.estimateWidgetSpan(providerInfo.minWidth, providerInfo.minHeight);
        spanX = span.x;
        spanY = span.y;
    }

    @Override
    public ItemInfo getItemInfo() {
        PendingAppWidgetItem item = new PendingAppWidgetItem(providerInfo);
        item.spanX = spanX;
        item.spanY = spanY;
        return item;
    }
}
