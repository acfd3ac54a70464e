/*
 * Lists installed widget providers through AppWidgetManager, profile by profile. It is chosen
 * below Oreo and serves as the fallback of PackageWidgetProvider.
 */
package com.miui.home.launcher.compat;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.miui.home.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LegacyWidgetProvider extends WidgetProviderCompat {
    private final UserManager mUserManager;

    LegacyWidgetProvider(Context context) {
        super(context);
        this.mUserManager = (UserManager) context.getSystemService("user");
    }

    @Override
    public List<AppWidgetProviderInfo> getInstalledProviders(PackageUserKey p) {
        List<AppWidgetProviderInfo> widgets = new ArrayList<>();
        // Without an AppWidgetManager, the result is an empty list.
        if (this.mAppWidgetManager != null) {
            if (p == null) {
                for (UserHandle user : this.mUserManager.getUserProfiles()) {
                    widgets.addAll(this.mAppWidgetManager.getInstalledProvidersForProfile(user));
                }
            } else {
                // For a key, all providers of its user are fetched, then those from other packages
                // are removed. For example, a key for package pkg in a work profile keeps only
                // that profile's providers whose package is pkg.
                widgets.addAll(this.mAppWidgetManager.getInstalledProvidersForProfile(p.user));
                Iterator<AppWidgetProviderInfo> itr = widgets.iterator();
                while (itr.hasNext()) {
                    if (!itr.next().provider.getPackageName().equals(p.packageName)) {
                        itr.remove();
                    }
                }
            }
        }
        return widgets;
    }
}
