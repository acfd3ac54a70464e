/*
 * A static facade that gates cloud-config fetches and staging toggles behind an init flag. init()
 * must run first with a non-null context; it stores the application context in GlobalHolder and
 * sets the flag. Until then, every other method logs an error and returns without effect.
 * getCloudConfig validates its arguments before delegating to MediationConfigManager, and the
 * staging methods flip MediationConfigManager.sUseStaging.
 */
package com.xiaomi.ad.mediationconfig;

import android.content.Context;

import com.miui.zeus.log.Log2;
import com.xiaomi.ad.mediationconfig.internal.MediationConfigManager;
import com.xiaomi.ad.mediationconfig.internal.utils.AndroidUtil;
import com.xiaomi.ad.mediationconfig.internal.utils.GlobalHolder;

public class MediationConfigProxySdk {

    public interface OnConfigListener {
        void onConfig(String configData);
    }
    /**
     * Volatile so that init on one thread is seen by callers on other threads.
     */
    private static volatile boolean initialized = false;
    public static void init(Context context) {
        if (context == null) {
            Log2.error("MediationConfigProxySdk", "context can not be null !");
            return;
        }
        initialized = true;
        GlobalHolder.setApplicationContext(AndroidUtil.getApplicationContext(context));
    }

    public static void getCloudConfig(Context context, int mediationSdkVersion,
            String[] configTypes, String countryCode, OnConfigListener listener) {
        if (!isInitialized()) {
            return;
        }
        // countryCode is not checked and is passed to MediationConfigManager as given, possibly
        // null.
        if (context == null || mediationSdkVersion == 0 || configTypes == null
                || configTypes.length == 0 || listener == null) {
            Log2.error("MediationConfig", "The params of context, "
                    + "mediationSdkVersion, configTypes, configListener cannot be null or 0!");
            return;
        }
        MediationConfigManager.getCloudConfig(
                context, mediationSdkVersion, configTypes, countryCode, listener);
    }

    public static void setStaging() {
        if (!isInitialized()) {
            return;
        }
        MediationConfigManager.sUseStaging = true;
    }

    public static void setStagingOff() {
        if (!isInitialized()) {
            return;
        }
        MediationConfigManager.sUseStaging = false;
    }

    /**
     * Logs an error on each call made before init, which makes out-of-order use visible in the
     * log.
     */
    private static boolean isInitialized() {
        if (initialized) {
            return true;
        } else {
            Log2.error("MediationConfigProxySdk", "You must init MediationConfigSdk before use it !");
            return false;
        }
    }
}
