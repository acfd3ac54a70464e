/*
 * Sends one analytics event per user action in the assistant: each static method creates an
 * EventBuilder event under a fixed event name, attaches its arguments as named parameters and
 * sends it at once. The methods share no state and can be called in any order.
 */
package com.mi.android.pocolauncher.assistant.util;

import com.mi.launcher.analytics.EventBuilder;

public final class AnalyticsReporter {
    public static void reportShortcutClick(int shortcutType, String extra) {
        new StringBuilder("clickShorcut: type = ").append(shortcutType).append(" name = ").append(extra);

        // Event MS_Shortcut carries the numeric type and the name string, which is handed to
        // addParam as given.
        EventBuilder.create("MS_Shortcut")
                .addParam("type", shortcutType)
                .addParam("name", extra)
                .send();
    }

    public static void reportBannerClick(String bannerId, int click) {
        new StringBuilder("bannerReport() called with: id = [").append(bannerId).append("], action = [").append(click)
                .append("]");

        // The banner id goes out as a string parameter, and the click value goes out under the key
        // action.
        EventBuilder.create("MS_Banner")
                .addParam("id", bannerId)
                .addParam("action", click)
                .send();
    }

    public static void reportPnrClick(int action) {
        "clickPNRProcess: ".concat(String.valueOf(action));

        EventBuilder.create("MS_PNR")
                .addParam("type", action)
                .send();
    }

    public static void reportCricketClick(int action) {
        "clickCricketItem: ".concat(String.valueOf(action));

        EventBuilder.create("MS_Cricket")
                .addParam("action", action)
                .send();
    }

    public static void reportSecurityClick(int type) {
        "clickSecurity: ".concat(String.valueOf(type));

        // The event name is sent with exactly this casing, Ms_Security, unlike the MS_ prefix of
        // the other events, so receivers must match it as written.
        EventBuilder.create("Ms_Security")
                .addParam("type", type)
                .send();

    }

    public static void reportGlobalSearchClick(int clickId, int source) {
        new StringBuilder("clickGlobalSearchAction() called with: id = [").append(clickId).append("], source = [")
                .append(source).append("]");

        // The click id is reported under the key position, not id, together with the source value.
        EventBuilder.create("Action_In_SearchPage")
                .addParam("position", clickId)
                .addParam("source", source)
                .send();
    }
}
