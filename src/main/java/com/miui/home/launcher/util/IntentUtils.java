/*
 * Builds and starts activity intents for an in-app web view, the home settings screen, the
 * wallpaper chooser, the dialer and an SMS compose screen.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.home.launcher.WebViewActivity;
import com.miui.home.settings.HomeSettingsActivity;

public final class IntentUtils {
    public static void startWebView(Context context, String title, String url, boolean darkTheme) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // A null or empty title is left out of the extras; the URL and the dark-mode flag are
        // always sent.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("extra_title", title);
        }
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_dark_mode", darkTheme);
        context.startActivity(intent);
    }

    public static void startHomeSettings(Context context) {
        Intent intent = new Intent(context, HomeSettingsActivity.class);
        context.startActivity(intent);
    }

    public static void openWallpaperSettings(Context context) {
        // Records the action with TimerUtils before leaving for the wallpaper chooser.
        TimerUtils.onActionPerformed();
        startWallpaperChooser(context);
    }

    public static void dialPhone(Context activity, String number) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        // ACTION_DIAL only fills in the number in the dialer; the user still places the call.
        intent.setData(Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }

    public static void sendSms(Context activity, String phoneNumber) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The smsto: scheme opens a messaging app addressed to the number.
        intent.setData(Uri.parse("smsto:" + phoneNumber));
        activity.startActivity(intent);
    }

    private static void startWallpaperChooser(Context context) {
        final Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        // NEW_TASK lets this start from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }
}
