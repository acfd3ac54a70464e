/*
 * Picks the Intent that lets the user choose a default home app, trying device-specific screens in
 * a fixed priority and falling back to generic ones. getDefaultLauncherIntent walks MIUI,
 * Huawei/Honor, the USE_HOME_SETTINGS flag, vivo/OPPO, the system resolver and finally the bare
 * HOME_SETTINGS action. The private builders return a new Intent on each call, and
 * canResolveIntent gates most candidates with a PackageManager query. The guide_type extra tells
 * DefaultLauncherPresenter which guide popup to overlay.
 */
package com.miui.home.launcher.defaultguide;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.util.DeviceInfoUtils;
import com.miui.home.launcher.util.LauncherUtils3;

/**
 * Builds the Intent for opening settings / HOME_SETTINGS based on ROM type.
 */
final class DefaultLauncherIntents {

    /**
     * Never returns null: the last step is an unchecked HOME_SETTINGS intent, so a device with no
     * matching screen still gets an Intent.
     */
    public static Intent getDefaultLauncherIntent(Context context) {
        // On MIUI the resolver intent is returned without a resolvability check and tagged
        // guide_type 2, which selects the remember-choice guide in the presenter.
        if (DeviceInfoUtils.isMiui()) {
            Intent intent = getResolverIntent();
            intent.putExtra("guide_type", 2);
            return intent;
        }

        boolean isHuawei = DeviceInfoUtils.getPhoneBrand() == DeviceInfoUtils.PhoneBrand.HUAWEI || DeviceInfoUtils.getPhoneBrand() == DeviceInfoUtils.PhoneBrand.HONOR;
        if (isHuawei) {
            Intent intent = new Intent("android.intent.action.MAIN");
            // The settings screen is not kept in the history stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setAction("android.settings.HOME_SETTINGS");
            intent.setClassName("com.android.settings", "com.android.settings.Settings$PreferredListSettingsActivity");
            // Only when the preferred-list settings activity resolves does it get a MAIN/HOME
            // filter, a matching intent, and this app's label and package as extras for that
            // activity.
            if (canResolveIntent(context, intent)) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.MAIN");
                filter.addCategory("android.intent.category.HOME");
                // The extra intent copies the filter's first action and first category, so it ends
                // up as MAIN plus HOME.
                Intent packagesReceiver = new Intent(filter.getAction(0));
                if (filter.countCategories() > 0) {
                    String category = filter.getCategory(0);
                    if (!TextUtils.isEmpty(category)) {
                        packagesReceiver.addCategory(category);
                    }
                }
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$PreferredListSettingsActivity"));
                intent.putExtra("preferred_app_intent", packagesReceiver);
                intent.putExtra("preferred_app_intent_filter", filter);
                intent.putExtra("preferred_app_label", context.getApplicationInfo().name);
                intent.putExtra("preferred_app_package_name", context.getPackageName());
                intent.putExtra("is_user_confirmed", true);
                return intent;
            }

            // The Huawei resolver is the second try. If neither Huawei screen resolves, control
            // falls through to the generic chain below.
            intent = new Intent();
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.huawei.android.internal.app", "com.huawei.android.internal.app.HwResolverActivity"));
            if (canResolveIntent(context, intent)) {
                return intent;
            }
        }

        // When the flag is set, the vivo/OPPO and resolver checks are skipped, and the
        // HOME_SETTINGS intent is returned without a resolvability check.
        if (LauncherUtils3.USE_HOME_SETTINGS) {
            return getHomeSettingsIntent();
        }

        // The manufacturer is lowercased before comparing, so "OPPO" and "Oppo" both match.
        if (DeviceInfoUtils.isVivo() || Build.MANUFACTURER.toLowerCase().equals("oppo")) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.HOME_SETTINGS");
            intent.setClassName("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity");
            if (canResolveIntent(context, intent)) {
                return intent;
            }
        }

        // The generic resolver is tagged guide_type 1 and is used only if some activity answers
        // it.
        Intent resolverIntent = getResolverIntent();
        if (canResolveIntent(context, resolverIntent)) {
            resolverIntent.putExtra("guide_type", 1);
            return resolverIntent;
        }

        return getHomeSettingsIntent();
    }

    private static Intent getHomeSettingsIntent() {
        return new Intent().setAction("android.settings.HOME_SETTINGS");
    }

    private static Intent getResolverIntent() {
        Intent launcherIntent = new Intent();
        launcherIntent.setAction("android.intent.action.MAIN");
        launcherIntent.addCategory("android.intent.category.HOME");
        // startActivity requires FLAG_ACTIVITY_NEW_TASK when the context is not an activity.
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcherIntent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        return launcherIntent;
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
     * startActivity requires for implicit matches.
     */
    private static boolean canResolveIntent(Context context, Intent intent) {
        // A null context or intent counts as unresolvable.
        return context != null && intent != null && context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }
}
