/*
 * Asks AppWidgetManager to bind a widget id to a provider without showing a prompt. One overload
 * takes a user profile and one does not. Both turn an IllegalArgumentException into a logged
 * false, so the caller only has to handle one boolean.
 */
package com.miui.home.launcher.util.system;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;
import android.util.Log;

public final class AppWidgetBinder {
    public static boolean bindWidget(Context context, int appWidgetId, UserHandle user, ComponentName provider) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        try {
            // The null options bundle binds with no extra widget options. A false result means the
            // app may not bind without the user's consent.
            return widgetManager.bindAppWidgetIdIfAllowed(appWidgetId, user, provider, null);
        } catch (IllegalArgumentException e) {
            Log.e("Launcher.widgetManager", "Error when bind app widget");
            return false;
        }
    }

    public static boolean bindWidgetLegacy(Context context, int appWidgetId, ComponentName provider) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        try {
            return widgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider);
        } catch (IllegalArgumentException e) {
            Log.e("Launcher.widgetManager", "Error when bind app widget");
            return false;
        }
    }
}
