package com.miui.home.gamebooster.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the application and the game center's preferences for the helpers that have no context
 * of their own. BannerCardPresenter sets them before anything else of the game center runs.
 */
public final class GameBoosterApp {
    private static Application sApplication;
    private static SharedPreferences sKeyValueProvider;

    public static void init(Application app, SharedPreferences keyValueProvider) {
        sApplication = app;
        sKeyValueProvider = keyValueProvider;
    }

    public static Context getContext() {
        return sApplication;
    }

    static SharedPreferences getKeyValueProvider() {
        return sKeyValueProvider;
    }
}
