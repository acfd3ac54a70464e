/*
 * Keeps the stored state that decides whether the search card's head banner or icon is shown, and
 * launches what it links to. Each helper is a static read or write of one key through SharedPrefs,
 * so callers share state only through those stored values. HEAD_CONFIG_ID is written by both
 * saveHeadIconCloseData and saveHeadIconHasShow, and read by isSameHeadIconShowed and
 * hasShowTwice. The time checks compare the clock with stored timestamps: five minutes for show
 * reports and one day after a close. startActivity opens a URI, falling back to a plain view
 * intent, or launches a package when no URI is given.
 */
package com.mi.android.pocolauncher.assistant.cards.searchview.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.util.IntentResolver;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

public enum SearchCardItem {
    mInstantce;
    
    public static final String HEAD_CONFIG_ALREADY_SHOWED_ID = "head_config_already_showed_id";
    public static final String HEAD_CONFIG_ID = "head_config_id";
    public static final String HEAD_HAS_CLICK = "head_has_click";
    public static final String HEAD_ICON_CLOSE_TIME = "head_icon_close_time";
    public static final String HEAD_ICON_SHOW_TIMES = "head_icon_show_times";
    public static final String HEAD_LAST_CLOSED_CONFIG_ID = "head_last_closed_config_id";
    public static final String HEAD_SHOW_REPORT_TIME = "head_show_report_time";
    public static final String HEAD_SHOW_TIMES = "head_show_times";
    /**
     * One day in milliseconds, 86,400,000, the window isClosing applies after a close.
     */
    private static final long DAY_MILLIS = TimeUnit.HOURS.toMillis(24);

    public static void saveBannerShowReport(Context context) {
        SharedPrefs.putLong("head_show_report_time", System.currentTimeMillis());
    }

    /**
     * True once more than five minutes have passed since the last saveBannerShowReport. With
     * nothing stored, the default of 1 ms lets any current clock pass, so the first check reports.
     */
    public static boolean needReportBannerShow(Context context) {
        return System.currentTimeMillis() > SharedPrefs.getLong("head_show_report_time", 1L) + TimeUnit.MINUTES.toMillis(5L);
    }

    public static void saveLatestBannerId(Context context, String bannerId) {
        SharedPrefs.getPreferences().edit().putString("head_config_already_showed_id", bannerId).apply();
    }

    public static String getLatestBannerId(Context context) {
        return SharedPrefs.getString("head_config_already_showed_id", "");
    }

    public static void saveHeadIconCloseTime(Context context) {
        SharedPrefs.getPreferences().edit().putLong("head_icon_close_time", System.currentTimeMillis()).apply();
    }

    public static void saveHeadIconCloseData(Context context, String configId) {
        SharedPrefs.getPreferences().edit().putString(HEAD_CONFIG_ID, configId).apply();
    }

    /**
     * An empty id counts as already shown. Otherwise the id is compared with HEAD_CONFIG_ID, which
     * saveHeadIconHasShow overwrites on each show, so this tells whether the last show used this
     * config.
     */
    public static boolean isSameHeadIconShowed(Context context, String configId) {
        if (TextUtils.isEmpty(configId)) {
            return true;
        }
        return TextUtils.equals(configId, SharedPrefs.getPreferences().getString(HEAD_CONFIG_ID, ""));
    }

    public static boolean isClosing(Context context) {
        // True for 24 hours after saveHeadIconCloseTime: closed at time T, true until T +
        // 86,400,000 ms.
        return System.currentTimeMillis() < SharedPrefs.getLong("head_icon_close_time") + DAY_MILLIS;
    }

    public static void startActivity(Context context, String uri, String packageName) {
        // uri is a URI and packageName a package name. The URI wins when both are set, and nothing
        // happens when both are empty.
        if (context == null || (TextUtils.isEmpty(uri) && TextUtils.isEmpty(packageName))) {
            return;
        }
        if (!TextUtils.isEmpty(uri)) {
            Intent intent = null;
            try {
                // A malformed URI is swallowed and leaves intent null, which is then passed to
                // canResolve.
                intent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException unused) {
            }
            boolean resolvable = IntentResolver.canResolve(context, intent);
            try {
                if (resolvable) {
                    // setFlags replaces any flags parsed from the URI, and the new-task flag lets
                    // a non-Activity context start the activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // When SystemUtil.isMiuiSystem() is true, the intent is pinned to the
                    // com.android.browser package with an application id extra, in both branches.
                    if (SystemUtil.isMiuiSystem()) {
                        intent.putExtra("com.android.browser.application_id", "poco_vault");
                        intent.setPackage("com.android.browser");
                    }
                    context.startActivity(intent);
                    return;
                }
                // Fallback when the parsed intent cannot be resolved: a plain VIEW of the raw URI
                // string. If no activity takes it, the ActivityNotFoundException is swallowed and
                // nothing opens.
                Intent intent2 = new Intent("android.intent.action.VIEW");
                intent2.setData(Uri.parse(uri));
                if (SystemUtil.isMiuiSystem()) {
                    intent2.putExtra("com.android.browser.application_id", "poco_vault");
                    intent2.setPackage("com.android.browser");
                }
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
            } catch (ActivityNotFoundException unused2) {
            }
        } else if (!TextUtils.isEmpty(packageName)) {
            // Reached only when uri is empty, because a non-empty URI takes the branch above even
            // when its launch fails.
            PackageUtils.launchApp(context, packageName);
        }
    }

    /**
     * clicked marks a click. The click flag is true on a click, or when an earlier click is stored for
     * the same config. A true flag or a different config resets the show count to 1; otherwise it
     * grows by one. Same id, no click, stored count 1: saves 2.
     */
    public static void saveHeadIconHasShow(Context context, boolean clicked, String configId) {
        SharedPreferences preferences = SharedPrefs.getPreferences();
        boolean hasClick = true;
        SharedPreferences.Editor edit = preferences.edit();
        boolean storedHasClick = preferences.getBoolean(HEAD_HAS_CLICK, false);
        String storedConfigId = SharedPrefs.getPreferences().getString(HEAD_CONFIG_ID, "");
        // An empty stored id also counts as the same config, so the first show after nothing was
        // stored keeps the stored count.
        boolean sameConfig = TextUtils.isEmpty(storedConfigId) || TextUtils.equals(configId, storedConfigId);
        int previousShowTimes = 0;
        "isSameDataOrNotSave result: ".concat(String.valueOf(sameConfig));
        // hasClick ends false only when this call is not a click and either no click is stored or
        // the config differs. With no click now, a click stored and the same id, it stays true.
        if (!clicked) {
            if (!storedHasClick || !sameConfig) {
                hasClick = false;
            }
        }
        edit.putBoolean(HEAD_HAS_CLICK, hasClick);
        // The id is overwritten on every call, so later comparisons use this config.
        edit.putString(HEAD_CONFIG_ID, configId);
        // Only an unclicked show of the same config carries the old count forward. Every other
        // case starts from 0 and saves 1.
        if (!hasClick && sameConfig) {
            previousShowTimes = preferences.getInt(HEAD_SHOW_TIMES, 0);
        }
        int showTimes = previousShowTimes + 1;
        "saveHeadIconHasShow: showTimes ".concat(String.valueOf(showTimes));
        edit.putInt(HEAD_SHOW_TIMES, showTimes);
        edit.apply();
    }

    /**
     * An empty id returns true. Otherwise true only when configId matches the stored config, no click
     * is stored, and the count written by saveHeadIconHasShow is at least 2.
     */
    public static boolean hasShowTwice(Context context, String configId) {
        if (TextUtils.isEmpty(configId)) {
            return true;
        }
        SharedPreferences preferences = SharedPrefs.getPreferences();
        String storedConfigId = preferences.getString(HEAD_CONFIG_ID, "");
        int showTimes = preferences.getInt(HEAD_SHOW_TIMES, 0);
        boolean hasClick = preferences.getBoolean(HEAD_HAS_CLICK, false);
        new StringBuilder("hasShowTwice:hasClick ").append(hasClick).append("; showTimes: ").append(showTimes);
        // Unlike in saveHeadIconHasShow, an empty stored id is not a match here.
        return TextUtils.equals(configId, storedConfigId) && !hasClick && showTimes >= 2;
    }

    public static void saveLastClosedConfigId(Context context, String configId) {
        SharedPrefs.getPreferences().edit().putString(HEAD_LAST_CLOSED_CONFIG_ID, configId).apply();
    }

    /**
     * Compares with the id from saveLastClosedConfigId. An empty configId also matches when none
     * has been saved, because the default is empty.
     */
    public static boolean hasClosedByUser(Context context, String configId) {
        return TextUtils.equals(configId, SharedPrefs.getPreferences().getString(HEAD_LAST_CLOSED_CONFIG_ID, ""));
    }
}
