package com.mi.android.newsflow.config;

import android.content.Context;

import com.google.gson.Gson;
import com.mi.android.globallauncher.commonlib.SystemUtil;

/**
 * Process-wide settings of the news feed: the application context, the shared Gson of the news
 * API client, and the look of the feed screen.
 */
public final class AppConfig {
    private static final AppConfig instance = new AppConfig();

    /**
     * Created by ApiClient on first use when nothing was set.
     */
    public Gson gson;

    public StyleConfig styleConfig = new StyleConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * The application's base context, set when the application is attached.
     */
    public Context getContext() {
        return SystemUtil.getNormalBaseContext();
    }

    public static final class StyleConfig {
        /**
         * The current feed design; false selects the older mask colour of the feed screen.
         */
        public boolean newStyle = true;

        public boolean isNewStyle() {
            return newStyle;
        }
    }
}
