/*
 * Holds SDK-wide settings in static fields set at startup, and reads the user id and business
 * token straight from preferences, under the keys AccountRepository writes.
 */
package com.mi.game.util;

import android.app.Application;
import android.content.Context;

import com.mi.game.SdkCallback;

public final class SdkGlobals {

    private static Application application;
    private static Context context;
    private static String appId;
    private static SdkCallback sdkConfig;
    private static String serverUrl;
    private static String channelId;
    /**
     * Unlike the other string fields, these start as empty strings rather than null.
     */
    private static String cpId = "";
    private static String clientSecret = "";

    public static void setContext(Context context2) {
        context = context2;
    }

    public static Context getContext() {
        return context;
    }

    public static void setApplication(Application application) {
        SdkGlobals.application = application;
    }

    /**
     * Returns 0 when no user is stored, the same value a cleared session writes.
     */
    public static long getUserId() {
        return PrefsFacade.getLong("key_user_id_cache", 0);
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        SdkGlobals.appId = appId;
    }

    public static void setSdkConfig(SdkCallback sdkConfig) {
        SdkGlobals.sdkConfig = sdkConfig;
    }

    /**
     * ApiUrls reads this once in its static initializer, so changing the URL after that class has
     * loaded leaves the endpoints unchanged.
     */
    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String serverUrl) {
        SdkGlobals.serverUrl = serverUrl;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static void setChannelId(String channelId) {
        SdkGlobals.channelId = channelId;
    }

    /**
     * Returns an empty string when no token is stored and after the session is cleared.
     */
    public static String getBizToken() {
        return PrefsFacade.getString("key_biz_token_cache", "");
    }

    public static void setCpId(String cpId) {
        SdkGlobals.cpId = cpId;
    }

    public static void setClientSecret(String clientSecret) {
        SdkGlobals.clientSecret = clientSecret;
    }

}
