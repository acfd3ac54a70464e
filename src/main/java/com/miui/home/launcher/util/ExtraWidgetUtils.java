package com.miui.home.launcher.util;

import android.appwidget.AppWidgetProviderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The extra widgets: app widgets of other apps that the launcher offers in its widget list as
 * gadgets (see R.array.extra_widget_providers). GadgetLoader fills the list.
 */
public final class ExtraWidgetUtils {
    private static final List<ExtraWidget> sExtraWidgets = new ArrayList<>();

    /** One extra widget: its provider, the cells it takes and the widget-list group it joins. */
    public static final class ExtraWidget {
        public final AppWidgetProviderInfo providerInfo;
        public final int spanX;
        public final int spanY;
        public final int groupId;

        public ExtraWidget(AppWidgetProviderInfo providerInfo, int spanX, int spanY, int groupId) {
            this.providerInfo = providerInfo;
            this.spanX = spanX;
            this.spanY = spanY;
            this.groupId = groupId;
        }
    }

    private ExtraWidgetUtils() {
    }

    public static synchronized List<ExtraWidget> getExtraWidgets() {
        return new ArrayList<>(sExtraWidgets);
    }

    public static synchronized void setExtraWidgets(List<ExtraWidget> extraWidgets) {
        sExtraWidgets.clear();
        sExtraWidgets.addAll(extraWidgets);
    }
}
