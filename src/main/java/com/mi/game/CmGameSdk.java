/*
 * Static entry point that checks the app configuration and copies its values, the Application and
 * the callback into SdkGlobals, then creates the shared PrefsStore. The request and web classes
 * read the app id and context from SdkGlobals, so init must run before them.
 */
package com.mi.game;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mi.game.gamedata.CmGameAppInfo;
import com.mi.game.util.PrefsStore;
import com.mi.game.util.SdkGlobals;

public final class CmGameSdk {

    private static boolean initialized;
    private static CmGameAppInfo appInfo;

    /**
     * 初始化游戏SDK
     * @param app Application
     * @param appInfo 配置信息
     * @param callback 回调
     */
    public static void init(Application app, CmGameAppInfo appInfo, SdkCallback callback) {
        // An app id is required; a null or empty one stops init before any global is set.
        if (TextUtils.isEmpty(appInfo.getAppId())) {
            throw new IllegalArgumentException("you must supply app_id");
        }
        Log.i("CmGameSdk","initCmGameSdk" );
        SdkGlobals.setAppId(appInfo.getAppId());
        SdkGlobals.setContext((Context) app);
        SdkGlobals.setApplication(app);
        SdkGlobals.setSdkConfig(callback);
        SdkGlobals.setServerUrl(appInfo.getHost());
        SdkGlobals.setChannelId(appInfo.getRegion());
        SdkGlobals.setCpId(appInfo.getGameListFile());
        SdkGlobals.setClientSecret(appInfo.getGameClassifyTabsFile());
        // PrefsStore's shared instance exists only after this line, so code that uses it depends
        // on init having run.
        PrefsStore.instance = new PrefsStore(app);
        CmGameSdk.appInfo = appInfo;
        initialized = true;
    }

    public static String getApiName() {
        return "cm_api";
    }
}
