/*
 * Reads the extra-widget entries from resources and keeps those whose provider is installed. For
 * each entry it splits off the group id, looks for a matching installed provider, and estimates
 * the provider's cell span from its minimum size. The whole list then goes to
 * ExtraWidgetUtils.setExtraWidgets.
 */
package com.miui.home.launcher.gadget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;

import com.miui.home.R;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.util.ExtraWidgetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds which of the extra widgets named in R.array.extra_widget_providers ("package/class:group")
 * are installed, and hands them to ExtraWidgetUtils.
 */
public final class GadgetLoader {
    private GadgetLoader() {
    }

    public static void refresh() {
        Context context = MainApplication.getInstance();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        List<ExtraWidgetUtils.ExtraWidget> found = new ArrayList<>();
        for (String entry : context.getResources().getStringArray(R.array.extra_widget_providers)) {
            // The entry is split at its last colon, so "a/b.C:3" gives component "a/b.C" and group
            // 3. An entry with no colon is used whole as the component, with group 0.
            int colon = entry.lastIndexOf(':');
            ComponentName name = ComponentName.unflattenFromString(colon < 0 ? entry : entry.substring(0, colon));
            int groupId = colon < 0 ? 0 : Integer.parseInt(entry.substring(colon + 1));
            // Only the first installed provider with that component is taken. An entry that
            // unflattenFromString cannot read becomes null, which no provider equals, so it is
            // skipped, as is any provider that is not installed.
            for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
                if (info.provider.equals(name)) {
                    Point span = LauncherConfig.estimateWidgetSpan(info.minWidth, info.minHeight);
                    found.add(new ExtraWidgetUtils.ExtraWidget(info, span.x, span.y, groupId));
                    break;
                }
            }
        }
        // This runs even when the list is empty, so the previous set of extra widgets is replaced
        // rather than merged.
        ExtraWidgetUtils.setExtraWidgets(found);
    }
}
