/*
 * Builds the token and game-list endpoint URLs once, when the class loads, so
 * SdkGlobals.setServerUrl must run before this class is first used.
 */
package com.mi.game.config;

import com.mi.game.util.SdkGlobals;

public final class ApiUrls {
    public static final String tokenUrl;
    public static final String gameListUrl;
    static {
        String baseUrl = SdkGlobals.getServerUrl();
        tokenUrl = baseUrl + "/xyx_sdk/gw/get_token";
        gameListUrl = baseUrl + "/xyx_sdk/gw/get_game";
    }
}
