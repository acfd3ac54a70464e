/*
 * On Oreo, asks AppWidgetManager directly for one package's providers in one user instead of
 * filtering a full list.
 */
package com.miui.home.launcher.compat;

import android.os.Build;
import android.annotation.TargetApi;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.miui.home.launcher.util.PackageUserKey;

import java.util.List;

final class PackageWidgetProvider extends LegacyWidgetProvider {
    PackageWidgetProvider(Context context) {
        super(context);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public final List<AppWidgetProviderInfo> getInstalledProviders(PackageUserKey p) {
        if (p != null && this.mAppWidgetManager != null) {
            return this.mAppWidgetManager.getInstalledProvidersForPackage(p.packageName, p.user);
        }
        // A null key lists all profiles, and a key without an AppWidgetManager reaches the
        // parent's empty-list case.
        return super.getInstalledProviders((PackageUserKey) null);
    }
}
