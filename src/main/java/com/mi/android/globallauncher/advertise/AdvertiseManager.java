/*
 * Singleton enum that sets up the ad SDKs, registers adapter classes, and drives banner and native
 * ad loading per position id. initAdvertiseSDK stores the context used to build every manager and
 * loads the AdConfig from the string saved in AdPref. isRequestAllowed consults that config before
 * most requests. Managers are created on demand and cached in static maps keyed by position id, so
 * repeated requests reuse the same manager and replace its callback. Successful loads call
 * saveAdRequestOnce, which passes the position and current time to AdPref, the same store AdConfig
 * reads its request counts from.
 */
package com.mi.android.globallauncher.advertise;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.ads.AudienceNetworkAds;
import com.mi.android.globallauncher.advertise.util.AdPref;
import com.mi.android.globallauncher.commonlib.util.FileUtils2;
import com.miui.zeus.columbus.ad.AdGlobalSdk;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdCallback;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdManager;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;

public enum AdvertiseManager {
    INSTANCE;
    public static final String TAG = "AdvertiseManager";
    /**
     * Position ids that callers can pass as positionId. The same strings act as keys for the
     * manager caches and for the per-position lookup in AdConfig.
     */
    public static final String BANNER_TAG_ID_SEARCH = "1.339.2.1";
    public static final String BANNER_TAG_ID_SEARCH_ASSIST = "1.339.2.2";
    public static final String BANNER_TAG_ID_BOOST = "1.339.2.3";
    public static final String BANNER_TAG_ID_BOOST_ASSIST = "1.339.2.4";
    public static final String RECOMMEND_TAG_ID_GOOGLE = "1.339.4.1";
    public static final String RECOMMEND_TAG_ID_COMMUNICATION = "1.339.4.2";
    public static final String RECOMMEND_TAG_ID_SEARCH = "1.339.4.3";
    public static final String RECOMMEND_TAG_ID_OTHER = "1.339.4.4";
    /**
     * Assigned by initAdvertiseSDK and passed to every BannerAdManager and NativeAdManager
     * constructed here.
     */
    private Context context;
    /**
     * Static caches keyed by position id. Nothing here removes entries; releaseBannerAd destroys
     * an ad but leaves its manager cached for reuse.
     */
    private static HashMap<String, NativeAdManager> nativeAdManagers = new HashMap<>();
    private static HashMap<String, BannerAdManager> bannerAdManagers = new HashMap<>();
    /**
     * Null until initAdvertiseSDK or updateAdConfig runs. While it is null, isRequestAllowed lets
     * every request through.
     */
    private AdConfig mAdConfig;

    /**
     * The default SDK config from the default-config.txt asset is applied only when the asset
     * yields a non-empty string. The adapter classes are registered under short source keys, and
     * the AdConfig is built last. An empty stored string makes AdConfig.create fall back to its
     * asset default.
     */
    public final void initAdvertiseSDK(Context context) {
        this.context = context;

        String defaultConfig = FileUtils2.readStringFromAsset(context, "default-config.txt");
        if (!TextUtils.isEmpty(defaultConfig)) {
            MiAdManager.setDefaultConfig(defaultConfig, false);
        }

        //小米广告sdk
        AdGlobalSdk.initialize(context, "YOUR_APP_ID", "YOUR_APP_KEY");
        AdGlobalSdk.setDebugOn(false);
        AdGlobalSdk.setStaging(false);
        //facebook广告sdk
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(new AudienceNetworkAds.InitListener() {
                        @Override
                        public void onInitialized(AudienceNetworkAds.InitResult result) {
                            result.getMessage();
                        }
                    })
                    .initialize();
        }
        MiAdManager.applicationInit(context, "YOUR_APP_ID","miglobaladsdk_commonapp",true);
        MiAdManager.addAdapterClass("mi", "com.mi.android.globallauncher.advertise.adapter.ColumbusNativeAdapter");
        MiAdManager.addAdapterClass("fb", "com.mi.android.globallauncher.advertise.adapter.FacebookNativeAdapter");
        MiAdManager.addAdapterClass("ab", "com.mi.android.globallauncher.advertise.adapter.AdmobNativeAdapter");
        MiAdManager.addAdapterClass("fbb", "com.mi.android.globallauncher.advertise.adapter.FacebookBannerAdapter");
        MiAdManager.addAdapterClass("abb", "com.mi.android.globallauncher.advertise.adapter.AdmobBannerAdapter");
        MiAdManager.addAdapterClass("mib", "com.mi.android.globallauncher.advertise.adapter.ColumbusBannerAdapter");
        mAdConfig = AdConfig.create(AdPref.sInstance.getAdConfig());
        Log.d(AdConfig.TAG, "AdConfig: " + mAdConfig);
    }

    /**
     * Loads a 300x250 banner after the config check. Once adLoaded fires, it shows the banner in
     * container and records one request toward the caps. A click destroys the ad through
     * releaseBannerAd. Setting the callback replaces any callback a previous call installed on the
     * cached manager for this position.
     */
    public final void requestAndShowBigBannerAd(final String positionId, final ViewGroup container) {
        if (!isRequestAllowed(positionId)) {
            return;
        }
        // A page view is reported before loading, whether or not the load later succeeds.
        AdReportHelper.reportPV(positionId);
        BannerAdManager bannerAdManager = getBannerAdManager(positionId);
        bannerAdManager.setBannerAdCallback(new BannerAdCallback() {
            @Override
            public void adFailedToLoad(int code) {
            }

            @Override
            public void adLoaded() {
                showBannerAd(positionId, container);
                saveAdRequestOnce(positionId);
            }

            @Override
            public void adLoaded(int width, int height) {
            }

            @Override
            public void adImpression(INativeAd nativeAd) {
            }

            @Override
            public void adClicked(INativeAd nativeAd) {
                releaseBannerAd(positionId);
            }

            @Override
            public void adDisliked(INativeAd nativeAd, int code) {
            }
        });
        if (bannerAdManager != null) {
            bannerAdManager.setBannerSize(BannerAdSize.BANNER_300_250);
            bannerAdManager.loadAd();
        }
    }

    /**
     * Works like requestAndShowBigBannerAd, except the caller's callback handles the result.
     * Showing the ad and calling saveAdRequestOnce are left to the caller. A null callback leaves
     * the previously set callback on the cached manager.
     */
    public final void requestBannerAd(final String positionId, BannerAdCallback callback) {
        if (!isRequestAllowed(positionId)) {
            return;
        }
        AdReportHelper.reportPV(positionId);
        BannerAdManager bannerAdManager = getBannerAdManager(positionId);
        if (callback != null) {
            bannerAdManager.setBannerAdCallback(callback);
        }
        if (bannerAdManager != null) {
            bannerAdManager.setBannerSize(BannerAdSize.BANNER_300_250);
            bannerAdManager.loadAd();
        }
    }

    /**
     * Returns true only when the manager reports a ready ad and showAd completes without throwing.
     * A caught exception yields false.
     */
    public final boolean showBannerAd(String positionId, ViewGroup container) {
        boolean showSuccess = false;
        BannerAdManager bannerAdManager = getBannerAdManager(positionId);
        if (bannerAdManager.isReady()) {
            try {
                bannerAdManager.showAd(container);
                showSuccess = true;
            } catch (Exception e) {
                StringBuilder builder = new StringBuilder();
                builder.append("showBannerAd error ").append(e.getMessage());
            }
        }
        return showSuccess;
    }

    /**
     * Detaches the callback, then destroys the loaded ad. The manager itself stays cached under
     * positionId and can load again.
     */
    public final void releaseBannerAd(String positionId) {
        getBannerAdManager(positionId).setBannerAdCallback(null);
        getBannerAdManager(positionId).destroyAd();
    }

    /**
     * Lookup-or-create on bannerAdManagers, synchronized on the enum instance. An empty or null
     * positionId throws InvalidParameterException, which reaches the callers of the banner
     * methods.
     */
    private synchronized BannerAdManager getBannerAdManager(String positionId) {
        if (TextUtils.isEmpty(positionId)) {
            throw new InvalidParameterException("positionId counldnot be null");
        }
        BannerAdManager bannerAdManager = bannerAdManagers.get(positionId);
        if (bannerAdManager == null) {
            bannerAdManager = new BannerAdManager(context, positionId);
            bannerAdManagers.put(positionId, bannerAdManager);
        }
        return bannerAdManager;
    }

    /**
     * @param positionId     广告位
     * @param nativeAdSize
     */
    public final void requestIconAdList(final String positionId, int nativeAdSize) {
        // Checks the caps, then reuses or creates the native manager for positionId. The built-in
        // listener records a request on either adLoaded variant but not on failure.
        if (!isRequestAllowed(positionId)) {
            return;
        }
        NativeAdManager nativeAdManager;
        if (nativeAdManagers.get(positionId) != null) {
            nativeAdManager = nativeAdManagers.get(positionId);
        } else {
            nativeAdManager = new NativeAdManager(context, positionId);
            nativeAdManagers.put(positionId, nativeAdManager);
        }
        // 配置option
        LoadConfigBean mLoadConfigBean = new LoadConfigBean.Builder().
                setNativeAdOptionsAB(LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_LEFT)
                .setNativeAdSize(nativeAdSize)
                .setIsPalaceAd(true)
                .build();
        // Each call rebuilds the load config from nativeAdSize, with AdChoices at the bottom left
        // and setIsPalaceAd(true). The config and listener are set before loadAd, so this load
        // uses them.
        nativeAdManager.setLoadConfig(mLoadConfigBean);
        nativeAdManager.setNativeAdManagerListener(new NativeAdManager.NativeAdListManagerListener() {
            @Override
            public void adLoaded(int adCount) {
                Toast.makeText(context, "onAdLoaded: " + adCount, Toast.LENGTH_SHORT).show();
                com.miui.zeus.logger.Log2.info(TAG, "adLoaded: " + adCount);
                saveAdRequestOnce(positionId);
            }

            @Override
            public void adLoaded() {
                Toast.makeText(context, "onLoaderLoaded", Toast.LENGTH_SHORT).show();
                com.miui.zeus.logger.Log2.info(TAG, "adLoaded");
                saveAdRequestOnce(positionId);
            }

            @Override
            public void adFailedToLoad(int errorCode) {
                Toast.makeText(context, "onLoaderFailed errorCode:" + errorCode, Toast.LENGTH_SHORT).show();
                com.miui.zeus.logger.Log2.info(TAG, "OnLoaderFailed errorCode: " + errorCode);
            }

            @Override
            public void adImpression(INativeAd nativeAd) {
                Toast.makeText(context, "adImpression nativeAd" + nativeAd.getAdTypeName(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void adClicked(INativeAd nativeAd) {
                Toast.makeText(context, "adClicked nativeAd" + nativeAd.getAdTitle(), Toast.LENGTH_SHORT).show();
                com.miui.zeus.logger.Log2.info(TAG, "AdClicked nativeAd: " + nativeAd.getAdTitle());
            }

            @Override
            public void adDisliked(INativeAd nativeAd, int dislikeCode) {
                //不再喜欢按钮触发
                //调用 nativeAd.unregisterView()，方便移除广告view，更新界面。
                nativeAd.unregisterView();
                com.miui.zeus.logger.Log2.info(TAG, "AdDisliked nativeAd, dislikeCode: " + dislikeCode);
            }
        });
        nativeAdManager.loadAd();
    }

    /**
     * Static so that callers supplying their own callbacks can record a successful load
     * themselves. It stamps the current wall-clock time for the position.
     */
    public static void saveAdRequestOnce(String positionId) {
        long currentTime = System.currentTimeMillis();
        AdPref.sInstance.saveAdRequestOnce(positionId, currentTime);
    }

    /**
     * A missing config allows everything; otherwise AdConfig applies the protect window and caps
     * for positionId.
     */
    private boolean isRequestAllowed(String positionId) {
        return mAdConfig == null || mAdConfig.allowRequestAd(positionId);
    }

    public final void updateAdConfig(String adConfig) {
        // Replaces the active config outright. An empty or unparsable string gives the cached
        // default config rather than keeping the previous one, and the string is not written to
        // AdPref here.
        mAdConfig = AdConfig.create(adConfig);

        Log.d(AdConfig.TAG, "AdConfig: " + mAdConfig);
    }

    /**
     * 使用调用方传入的 adListener 加载原生广告，不检查广告配置
     *
     * @param positionId      ad位
     * @param adListener
     * @param nativeAdSize
     */
    public final void requestIconAdList(String positionId, NativeAdManager.NativeAdListManagerListener adListener, int nativeAdSize) {
        // Uses the same manager reuse and load config as the two-argument overload but skips the
        // config check. The caller's listener replaces any earlier one, and counting the request
        // through saveAdRequestOnce is left to it.
        NativeAdManager nativeAdManager;
        if (nativeAdManagers.get(positionId) != null) {
            nativeAdManager = nativeAdManagers.get(positionId);
        } else {
            nativeAdManager = new NativeAdManager(context, positionId);
            nativeAdManagers.put(positionId, nativeAdManager);
        }
        // 配置option
        LoadConfigBean mLoadConfigBean = new LoadConfigBean.Builder().
                setNativeAdOptionsAB(LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_LEFT)
                .setNativeAdSize(nativeAdSize)
                .setIsPalaceAd(true)
                .build();
        nativeAdManager.setLoadConfig(mLoadConfigBean);
        nativeAdManager.setNativeAdManagerListener(adListener);
        nativeAdManager.loadAd();
    }

    public final List<INativeAd> getNativeAdList(String adid) {
        // Returns the ads held by the cached native manager for adid. Returns null if no native
        // request has been made for that position.
        if (nativeAdManagers.get(adid) != null) {
            NativeAdManager manager = nativeAdManagers.get(adid);
            return manager.getAdList();
        } else {
            return null;
        }
    }

    public final boolean isRecommendAppsEnabled(String posId) {
        // Answers with the same config checks a request would run, without loading anything. A
        // false here means requests for posId would currently be refused.
        return isRequestAllowed(posId);
    }
}
