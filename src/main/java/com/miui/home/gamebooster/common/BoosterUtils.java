package com.miui.home.gamebooster.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.miui.home.launcher.WebViewActivity;

/**
 * Clicks, links and the user-guide flag of the game center.
 */
public final class BoosterUtils {
    private static final String KEY_USER_GUIDE_SHOWN = "user_guide_shown";
    private static SharedPreferences sPrefs;

    /**
     * Takes the preferences that GameBoosterApp was given, so GameBoosterApp.init must run first.
     */
    public static void init() {
        sPrefs = GameBoosterApp.getKeyValueProvider();
    }

    public static void setOnClick(Runnable action, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(v -> action.run());
            }
        }
    }

    /**
     * Web addresses open as a web page; every other link (an app's own scheme or an intent: URI)
     * is handed to the app that handles it.
     */
    public static boolean isInternalLink(String link) {
        String scheme = Uri.parse(link).getScheme();
        return !TextUtils.isEmpty(scheme) && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }

    public static void openLink(Context context, String link) {
        try {
            Intent intent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Opens the url in the launcher's web page screen, with the title in its bar.
     */
    public static void openWebPage(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isUserGuideShown() {
        return sPrefs.getBoolean(KEY_USER_GUIDE_SHOWN, false);
    }

    public static void markUserGuideShown() {
        sPrefs.edit().putBoolean(KEY_USER_GUIDE_SHOWN, true).apply();
    }
}
