/*
 * Picks where cloud config comes from and defines the listener type that every fetch path reports
 * through. getCloudConfig wraps the caller's listener so results arrive on the main thread. It
 * then uses the staging server with its fetch time cleared, or the system service when its intent
 * resolves, or else the production server directly. getLocalConfig rebuilds a JSON array from
 * cached per-ct entries and serves as the fallback on each of those paths.
 */
package com.xiaomi.ad.mediationconfig.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.logger.Log2;
import com.xiaomi.ad.mediationconfig.MediationConfigProxySdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediationConfigManager {

    public static final String TAG = "MediationConfig";

    public static boolean sUseStaging = false;

    /**
     * Bound to the main looper, so listener.onConfig runs on the UI thread whichever thread
     * delivers the result.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void getCloudConfig(final Context context, final int asv, final String[] ct,
            final String ch, final MediationConfigProxySdk.OnConfigListener listener) {

        OnGetConfigListener callback = new OnGetConfigListener() {
            @Override
            public void onGetConfig(final String config) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConfig(config);
                    }
                });
            }
        };
        // 请求测试服逻辑
        if (sUseStaging) {
            Log2.debug(TAG, "getCloudConfigStaging");
            MediationConfigServer serverStaging = new MediationConfigServer(context, asv, ct, ch,
                    callback);
            // Clearing the last fetch time makes doRequest skip its cache check and always hit the
            // staging server.
            serverStaging.resetTime();
            serverStaging.doRequest();
            return;
        }

        // 请求msa service
        if (MediationConfigRemote.getInstance(context).isServiceSupport(context)) {
            Log2.debug(TAG, "msa service exist .");
            MediationConfigRemote.getInstance(context).requestCloudConfig(asv, ct, ch, callback);
            return;
        }
        Log2.debug(TAG, "msa service not exist !");

        // 直接请求服务器
        MediationConfigServer server = new MediationConfigServer(context, asv, ct, ch, callback);
        server.doRequest();
    }

    public static String getLocalConfig(Context context, String[] configCt) {
        MediationConfigCache cache = MediationConfigCache.getInstance(context);
        String dataCache = null;
        try {
            JSONArray jsonArray = new JSONArray();
            // Each requested ct missing from the cache increments its empty-return counter.
            // Example: with ct ["a","b"] and only "a" cached, the result is an array holding a's
            // object, and b's counter goes up by one.
            for (int i = 0; i < configCt.length; i++) {
                String tempCache = cache
                        .getCache(context.getPackageName() + configCt[i]);
                if (TextUtils.isEmpty(tempCache)) {
                    cache.saveReturnEmpty(configCt[i]);
                    continue;
                }
                JSONObject jsonItem = new JSONObject(tempCache);
                jsonArray.put(jsonItem);
            }
            // With no cached entries the method returns null rather than an empty array string.
            if (jsonArray.length() != 0) {
                dataCache = jsonArray.toString();
            }
        } catch (JSONException e) {
            // A malformed cached entry aborts the loop before dataCache is set, so the method
            // returns null.
            Log2.debug(TAG, "getCloudConfig", e);
        }
        return dataCache;
    }

    public static interface OnGetConfigListener {

        public void onGetConfig(String config);
    }
}
