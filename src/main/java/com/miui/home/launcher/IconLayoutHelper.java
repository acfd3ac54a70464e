package com.miui.home.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * The launcher's app-widget host: it hands out and frees widget ids, asks providers' configure
 * activities, and builds every widget view as a LauncherAppWidgetHostView of the launcher.
 */
public class IconLayoutHelper extends AppWidgetHost {
    static final int HOST_ID = 1024;
    private final Launcher launcher;

    public IconLayoutHelper(Context context, Launcher launcher) {
        super(context, HOST_ID);
        this.launcher = launcher;
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new LauncherAppWidgetHostView(context, launcher);
    }
}
