package com.mi.android.pocolauncher.assistant.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.mi.android.globallauncher.commonlib.util.DateUtils;

import java.util.Locale;

/**
 * Package checks and activity starts used across the assistant cards.
 */
public final class PackageUtils {
    private static final String TAG = "PackageUtils";

    /**
     * An empty name, a null context or any lookup failure counts as not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same check as isAppInstalled.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /**
     * True for an installed package that is not part of the system image (updated system apps
     * count as system).
     */
    public static boolean isApplication(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. A missing activity or a
     * refused start is logged, not thrown.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "start activity failed: " + intent, e);
        }
    }

    /**
     * Same as startActivitySafely.
     */
    public static void startActivity(Context context, Intent intent) {
        startActivitySafely(context, intent);
    }

    /**
     * Opens the package's launcher activity; nothing happens when it has none.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivitySafely(context, intent);
        }
    }

    /**
     * Opens the app store's detail page of the package.
     */
    public static void openStorePage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        startActivitySafely(context, intent);
    }

    /**
     * Opens the cab card's settings (CabSettingActivity, extra "setting_type") for the card key, for
     * example "key_ola_trip". The activity is named by its class name, so these utils do not need
     * the cab card's classes.
     */
    public static void openCabSettings(Context context, String cardKey) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.mi.android.pocolauncher.assistant.cards.ola.activity.CabSettingActivity");
        intent.putExtra("setting_type", cardKey);
        startActivitySafely(context, intent);
    }

    /**
     * True for a null context or one whose Activity is finishing or destroyed, so nothing should
     * be loaded into it.
     */
    public static boolean isContextDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /**
     * A restricted context (Context.isRestricted) or a destroyed one.
     */
    public static boolean isRestrictedContext(Context context) {
        return isContextDestroyed(context) || context.isRestricted();
    }

    /**
     * Colours every occurrence of keyword in text, ignoring case. Returns the text unchanged when
     * either is empty.
     */
    public static CharSequence highlightKeyword(int color, String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKeyword = keyword.toLowerCase(Locale.getDefault());
        int start = lowerText.indexOf(lowerKeyword);
        while (start >= 0 && start + lowerKeyword.length() <= text.length()) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + lowerKeyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerKeyword, start + lowerKeyword.length());
        }
        return spannable;
    }

    /**
     * The default time zone id, e.g. "Asia/Kolkata".
     */
    public static String getTimeZone() {
        return DateUtils.getTimeZoneId();
    }

    /**
     * "wifi" or "mobile" (the connected network's type name, lower case), or "none" without a
     * connection.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getTypeName().toLowerCase(Locale.US);
    }
}
