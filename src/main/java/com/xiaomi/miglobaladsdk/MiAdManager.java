package com.xiaomi.miglobaladsdk;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.core.ContextHolder;
import com.miui.zeus.crash.monitor.CrashMonitor;
import com.miui.zeus.logger.Log2;
import com.xiaomi.ad.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.debug.DebugReceiver;
import com.xiaomi.miglobaladsdk.adloader.NativeAdLoaderFactory;
import com.xiaomi.miglobaladsdk.config.AdConfigManager;
import com.xiaomi.miglobaladsdk.blacklist.config.ConfigLoader;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.TaskExecutor;
import com.xiaomi.utils.advertising.AdvertisingIdHelper2;

/**
 * Entry point for initializing and configuring the ad SDK.
 */
public abstract class MiAdManager {

    private static Context appContext;
    private static String appId;
    private static boolean adEnabledInEuRegion;
    private static String configKey = "miglobaladsdk_commonapp";
    private static String appVersionCode;

    /**
     * @param context context
     * @param appId   app id
     */
    public static void applicationInit(Context context, String appId) {
        // An empty key keeps the default configKey, because only a non-empty key replaces it.
        applicationInit(context, appId, "");
    }

    /**
     * @param context context
     * @param appId   app id
     * @param key     config key
     */
    public static void applicationInit(Context context, String appId, String key) {
        // Passing false means the crash monitor is never started.
        applicationInit(context, appId, key, false);
    }

    /**
     * @param context      context
     * @param appId        app id
     * @param key          config key
     * @param debuggerable whether to enable the crash monitor
     */
    public static void applicationInit(Context context, String appId, String key, boolean debuggerable) {
        // Every Throwable, including the IllegalArgumentException below, is logged and swallowed,
        // so callers never see an init failure.
        try {
            // Logging comes before validation so that a bad argument can still be logged.
            SdkInternals.initLogging(context);
            Log2.d("MiAdManager", "sdkVersion: " + SdkInternals.sdkVersion.toString());
            if (TextUtils.isEmpty(appId) || context == null) {
                throw new IllegalArgumentException("context or AppId cannot be null or empty");
            }
            // Stored before the EU check, so getContext() works even when ads stay disabled.
            appContext = context;
            // 初始化完成后 application 和 appid 全局可拿
            adEnabledInEuRegion = Commons.isAdEnableInEURegion(context);
            // Early return leaves appId null, configKey unchanged and no loader, config or
            // receiver set up.
            if (!adEnabledInEuRegion) {
                Log2.d("MiAdManager", "in eu region and disabled personalized ad");
                return;
            }
            MiAdManager.appId = appId;
            if (!TextUtils.isEmpty(key)) {
                configKey = key;
            }
            // Must follow the appContext assignment, since initCrashMonitor reads it.
            initCrashMonitor(debuggerable);
            AdvertisingIdHelper2.getInstance().getAdvertisingId();
            MediationConfigProxySdk.init(context);
            // Config download runs on TaskExecutor, while initAdFramework below runs on the
            // calling thread.
            initLoaderInBackground(context);
            initAdFramework(context);
            DebugReceiver.register();
        } catch (Throwable e) {
            Log2.e("MiAdManager", "Init sdk error", e);
        }
    }

    /**
     * Does nothing unless debuggerable is true.
     */
    private static void initCrashMonitor(boolean debuggerable) {
        Log2.i("MiAdManager", "initCrashMonitor: " + debuggerable);
        if (!debuggerable) {
            return;
        }
        ContextHolder.init(appContext);
        CrashMonitor.getInstance().setPackages(SdkInternals.blacklistedPackages).build().init(appContext, "MEDIATION");
    }

    /**
     * provide has apply Context
     *
     * @return Context
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * provide has apply App ID
     *
     * @return App ID
     */
    public static String getAppId() {
        return appId;
    }

    /**
     * Returns the config key.
     *
     * @return config key for ad
     */
    public static String getConfigKey() {
        return configKey;
    }

    /**
     * Sets the app version code.
     *
     * @param versionCode
     */
    public static void setAppVersionCode(String versionCode) {
        // Stored as given; null and empty are accepted.
        appVersionCode = versionCode;
    }

    /**
     * Gets the app version code.
     */
    public static String getAppVersionCode() {
        return appVersionCode;
    }

    /**
     * 禁用广告配置下载限制于主进程.
     */
    public static void disenableOnlyMainProcess() {
        AdConfigManager.getInstance().disableMainProcessLimit();
    }

    /**
     * 启用广告配置下载限制于主进程.
     *
     * 如果调用了disenableOnlyMainProcess之后，想再次开启主进程限制，可以在调用该接口恢复限制.
     */
    public static void onlyMainProcess() {
        AdConfigManager.getInstance().enableMainProcessLimit();
    }

    /**
     * Check if sdk log is enabled
     */
    public static boolean isDebug() {
        return SdkInternals.debugEnabled;
    }

    /**
     * 输出日志
     */
    public static void enableDebug() {
        SdkInternals.debugEnabled = true;
        Log2.enable();
    }

    /**
     * False until applicationInit has run, and also when the EU check disables ads.
     */
    public static boolean isAdEnableInEURegion() {
        return adEnabledInEuRegion;
    }

    private static void initLoaderInBackground(final Context context) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // init must come before loadConfig in the same task, so loading sees the context.
                AdConfigManager.getInstance().setContext(context);
                AdConfigManager.getInstance().refreshConfig(false);
            }
        });
    }

    private static void initAdFramework(Context context) {
        ConfigLoader.getInstance().init(context);
        ConfigLoader.getInstance().checkConfig();
    }

    /**
     * 设置缺省配置.
     *
     * @param appName app name
     * @param useCache use cache
     */
    public static void setDefaultConfig(String appName, boolean useCache){
        AdConfigManager.getInstance().setDefaultConfig(appName, useCache);
    }

    /**
     * 添加自定义AdAdapter.
     *
     * @param adapterClassName AdAdapter名称
     * @param adNetworkName adNetworkName
     */
    public static void addAdapterClass(String adapterClassName, String adNetworkName){
        NativeAdLoaderFactory.getInstance().registerAdapter(adapterClassName, adNetworkName);
    }
}
