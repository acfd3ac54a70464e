package com.miui.home.launcher;

import android.appwidget.AppWidgetProviderInfo;

/**
 * A widget on its way to the home screen: its provider is known, its widget id not yet. It is the
 * launcher's current item while the bind permission and the configure activity are asked for.
 */
public class PendingAppWidgetItem extends ItemInfo {
    public final AppWidgetProviderInfo providerInfo;

    public PendingAppWidgetItem(AppWidgetProviderInfo providerInfo) {
        this.providerInfo = providerInfo;
        itemType = 4;
        user = providerInfo.getProfile();
    }
}
