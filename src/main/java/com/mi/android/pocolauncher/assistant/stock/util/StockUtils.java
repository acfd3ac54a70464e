/*
 * Helpers for the stock screens: checking whether a package is installed, and opening search, a
 * web page or a ticker detail page inside the launcher package. They also test whether a change
 * value is non-negative and map the device language to the web page's hl value. Every launch goes
 * through launchInApp, which pins the package, adds from=home and logs instead of throwing when no
 * activity matches.
 */
package com.mi.android.pocolauncher.assistant.stock.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.util.RegionUtil;
import com.mi.android.pocolauncher.assistant.stock.data.StockPreferences;
import com.mi.android.pocolauncher.assistant.stock.hybrid.StockWebActivity;
import com.mi.android.pocolauncher.assistant.stock.search.SearchActivity;
import com.mi.android.pocolauncher.assistant.util.Logger;

public final class StockUtils {
    /**
     * Any exception from the lookup, including the one for an absent package, counts as not
     * installed.
     */
    public static boolean isPackageInstalled(final Context context, final String packageName) {
        try {
            final PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (pi != null) return true;
        } catch (Exception e) {
        }

        return false;
    }

    public static void openWebPage(Context context, String url) {
        String targetUrl = url;

        Intent intent = new Intent(context, StockWebActivity.class);
        intent.putExtra("url", targetUrl);
        // CLEAR_TASK together with NEW_TASK clears the task that the web activity starts in before
        // launching it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchInApp(context, intent);
    }

    public static void openSearch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchInApp(context, intent);

    }

    public static void launchInApp(Context context, Intent intent) {
        try {
            // Restricting the intent to this package means it resolves only if that package
            // declares the activity; otherwise the failure is logged.
            intent.setPackage("com.mi.android.globallauncher");
            intent.putExtra("from", "home");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logError("StockUtils", "ActivityNotFoundException ", e);
        }
    }

    /**
     * Zero counts as positive: "1.2" and "0" give true, while "-0.5", null, empty or unparseable
     * text give false.
     */
    public static boolean isPositiveChange(String value) {
        try {
            return !TextUtils.isEmpty(value) && Double.parseDouble(value) >= 0;
        } catch (NumberFormatException e) {
            Logger.logError("StockUtils", "isStockGrow():" + e);
            return false;
        }
    }

    public static void openStockDetail(Context context, String tickId) {
        String theme = "2";
        // Stored schema 1 gives color=1 and anything else color=2, matching HomeActivity, where 1
        // shows the red-grow text.
        String color = StockPreferences.getColorSchema(context) == 1 ? "1" : "2";
        String locale = getWebLanguage(context);
        String urlFmt = "https://m.webull.com/mi/ticker/%s?theme=" + theme + "&color=" + color + "&hl=" + locale;
        // tickId fills the %s in the path and theme is fixed at 2. For example, ticker 123 with
        // schema 1 and language zh-TW ends in ticker/123?theme=2&color=1&hl=zh-hant.
        String url = String.format(urlFmt, tickId);
        Intent intent = new Intent(context, StockWebActivity.class);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchInApp(context, intent);
    }

    /**
     * Only exact matches are mapped: "zh-CN" or "zh" give zh, "zh-TW" or "zh-HK" give zh-hant, and
     * everything else gives en, including empty input and tags such as "zh-SG".
     */
    public static String getWebLanguage(Context context) {
        String language = RegionUtil.getLanguage(context);
        new StringBuilder().append("language = ").append(language);
        if (TextUtils.isEmpty(language)) {
            return "en";
        } else if (language.equals("zh-CN") || language.equals("zh")) {
            return "zh";
        } else if (language.equals("zh-TW") || language.equals("zh-HK")) {
            return "zh-hant"; //繁体中文
        } else {
            return "en";
        }
    }
}
