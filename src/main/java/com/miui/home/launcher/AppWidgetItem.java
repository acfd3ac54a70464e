package com.miui.home.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

/**
 * An app widget on the home screen (item type 4): its widget id, its provider and the view that
 * hosts it. A restored widget (status bit FLAG_RESTORED) waits for its app to be installed and
 * shows a placeholder until then; the database keeps status in the itemFlags column.
 */
public class AppWidgetItem extends ItemInfo {
    public static final int FLAG_RESTORED = 8;
    public int appWidgetId = -1;
    public ComponentName provider;
    public int status;
    public AppWidgetHostView hostView;
    /** Shown on a restored widget's placeholder. */
    public Drawable icon;

    public AppWidgetItem() {
        itemType = 4;
    }

    /** The widget that a pending add became once its id was bound. */
    public AppWidgetItem(int appWidgetId, PendingAppWidgetItem pending) {
        this();
        this.appWidgetId = appWidgetId;
        provider = pending.providerInfo.provider;
        user = pending.providerInfo.getProfile();
        container = pending.container;
        screenId = pending.screenId;
        screenType = pending.screenType;
        cellX = pending.cellX;
        cellY = pending.cellY;
        spanX = pending.spanX;
        spanY = pending.spanY;
    }

    public boolean isRestored() {
        return (status & FLAG_RESTORED) != 0;
    }

    @Override
    public void loadFromCursor(Context context, Cursor c) {
        super.loadFromCursor(context, c);
        appWidgetId = c.getInt(APP_WIDGET_ID);
        String flat = c.getString(APP_WIDGET_PROVIDER);
        provider = flat == null ? null : ComponentName.unflattenFromString(flat);
        status = c.getInt(ITEM_FLAGS);
    }

    @Override
    public void fillContentValues(Context context, ContentValues values) {
        super.fillContentValues(context, values);
        values.put("appWidgetId", appWidgetId);
        values.put("appWidgetProvider", provider == null ? null : provider.flattenToString());
        values.put("itemFlags", status);
    }

    @Override
    public void unbind() {
        super.unbind();
        hostView = null;
    }
}
