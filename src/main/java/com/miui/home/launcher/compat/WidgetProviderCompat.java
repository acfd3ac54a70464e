/*
 * Base for listing widget providers, with one shared instance chosen by platform version. It uses
 * the per-package provider on Oreo and later and the profile-filtering provider before. A static
 * helper separately collects providers from every unlocked user profile using an AppWidgetManager
 * the caller supplies.
 */
package com.miui.home.launcher.compat;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.UserHandle;

import com.miui.home.launcher.util.PackageUserKey;
import com.miui.home.launcher.util.UserManagerCompat;
import com.miui.home.launcher.util.LauncherUtils3;

import java.util.ArrayList;
import java.util.List;

public abstract class WidgetProviderCompat {
    private static WidgetProviderCompat sInstance;
    /**
     * Set in the constructor; the subclasses check it for null before using it.
     */
    final AppWidgetManager mAppWidgetManager;
    final Context mContext;
    private static final Object sLock = new Object();

    public abstract List<AppWidgetProviderInfo> getInstalledProviders(PackageUserKey packageUserKey);

    public static WidgetProviderCompat getInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                if (LauncherUtils3.isAtLeastOreo()) {
                    sInstance = new PackageWidgetProvider(context.getApplicationContext());
                } else {
                    sInstance = new LegacyWidgetProvider(context.getApplicationContext());
                }
            }
            return sInstance;
        }
    }

    WidgetProviderCompat(Context context) {
        this.mContext = context;
        // getInstance passes an application context, so that is what gets stored.
        this.mAppWidgetManager = AppWidgetManager.getInstance(this.mContext);
    }

    public static List<AppWidgetProviderInfo> getInstalledProvidersForUsers(Context context, AppWidgetManager appWidgetManager) {
        List<AppWidgetProviderInfo> widgetProviders = new ArrayList<>();
        UserManagerCompat userManager = UserManagerCompat.getInstance(context);
        List<UserHandle> userProfiles = userManager.getUserProfiles();
        // A null profile list gives an empty result.
        if (userProfiles != null) {
            for (UserHandle userHandle : userProfiles) {
                // Locked profiles are skipped, unlike LegacyWidgetProvider, which queries every
                // profile.
                if (userManager.isUserUnlocked(userHandle)) {
                    widgetProviders.addAll(appWidgetManager.getInstalledProvidersForProfile(userHandle));
                }
            }
        }
        return widgetProviders;
    }
}
