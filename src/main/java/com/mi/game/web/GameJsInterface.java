/*
 * Gives page JavaScript the app id and user id from SdkGlobals, and the game token kept in
 * preferences, through @JavascriptInterface methods.
 */
package com.mi.game.web;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.mi.game.util.PrefsFacade;
import com.mi.game.util.SdkGlobals;

public final class GameJsInterface {

    @JavascriptInterface
    public final String getAppID() {
        Log.d("GameJsInterface", "getAppID");
        return SdkGlobals.getAppId();
    }

    @JavascriptInterface
    public final String getUID() {
        Log.d("GameJsInterface", "getUID");
        return String.valueOf(SdkGlobals.getUserId());
    }

    @JavascriptInterface
    public final String getGameToken() {
        Log.d("GameJsInterface", "getGameToken");
        // Returns an empty string when no value is stored under this key.
        return PrefsFacade.getString("cmcp", "");
    }
}
