/*
 * Public loading facade for custom-format ads that hands all work to a NativeAdManagerInternal. If
 * ads are disabled for the EU region at construction, the delegate stays null and every later call
 * becomes a no-op or returns null. Callers configure the manager, set a listener, call loadAd,
 * then fetch results with getAd or getAdList. Listener events arrive typed as INativeAd and are
 * cast to ICustomAd before they reach the caller. destroyAd ends the delegate's use.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import android.content.Context;

import com.xiaomi.miglobaladsdk.AdLoadParams;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.config.AdConfigManager;
import com.xiaomi.miglobaladsdk.nativead.NativeAdManagerInternal;
import com.xiaomi.utils.ThreadHelper;

import java.util.List;
import java.util.concurrent.Callable;

public class CustomAdManager {

    /**
     * Stays null when the region check in the constructor fails; each method tests it before use
     * instead of throwing.
     */
    private NativeAdManagerInternal delegate = null;

    /**
     * Number of ads getAdList asks the delegate for. It starts at 1 and is overwritten by
     * setLoadConfig.
     */
    private int adSize = 1;

    /**
     * The region check is done once here, and getAd and getAdList check it again on every call.
     */
    public CustomAdManager(Context context, String positionId) {
        if (!MiAdManager.isAdEnableInEURegion()) {
            return;
        }


        delegate = new NativeAdManagerInternal(context, positionId);
    }

    public void setLoadParams(AdLoadParams adLoadParams) {
        if (delegate != null) {
            delegate.setAdLoadParams(adLoadParams);
        }
    }

    /**
     * adSize is copied even while the delegate is null. A LoadConfigBean built without
     * setNativeAdSize carries 0, which replaces the default of 1.
     */
    public void setLoadConfig(LoadConfigBean loadConfigBean) {
        if (loadConfigBean != null) {
            adSize = loadConfigBean.adSize;
        }
        if (delegate != null) {
            delegate.setLoadConfig(loadConfigBean);
        }
    }

    /**
     * Wraps the caller's listener so each event is forwarded only when that listener is non-null.
     * The ICustomAd casts assume every ad the delegate reports for this manager is of that type.
     */
    public void setNativeAdManagerListener(final CustomAdManagerListener nativeAdManagerListener) {
        if (delegate != null) {
            //注意，这里底层回调过来的都是NativeAd,需要按照类型转换为CustomAd
            delegate.setListener(new NativeAdManager.NativeAdManagerListener() {
                @Override
                public void adLoaded() {
                    if (null != nativeAdManagerListener) {
                        nativeAdManagerListener.adLoaded();
                    }
                }

                @Override
                public void adFailedToLoad(int errorCode) {
                    if (null != nativeAdManagerListener) {
                        nativeAdManagerListener.adFailedToLoad(errorCode);
                    }
                }

                @Override
                public void adImpression(INativeAd nativeAd) {
                    if (null != nativeAdManagerListener) {
                        nativeAdManagerListener.adImpression((ICustomAd) nativeAd);
                    }
                }

                @Override
                public void adClicked(INativeAd nativeAd) {
                    if (null != nativeAdManagerListener) {
                        nativeAdManagerListener.adClicked((ICustomAd) nativeAd);
                    }
                }

                @Override
                public void adDisliked(INativeAd nativeAd, int msg) {
                    if (null != nativeAdManagerListener) {
                        nativeAdManagerListener.adDisliked((ICustomAd) nativeAd, msg);
                    }
                }
            });
        }
    }

    public void setDisableAdType(List<String> disableTypes) {
        if (delegate != null) {
            delegate.addDisabledTypes(disableTypes);
        }
    }

    /**
     * This manager has only the non-preload path: requestAd is always called with false.
     */
    public void loadAd() {
        loadAdInternal(false);
    }

    private void loadAdInternal(final boolean isPreload) {
        if (delegate != null) {
            delegate.requestAd(isPreload);
        }
    }

    /**
     * Reads the delegate's ad directly on the calling thread, unlike getAdList, which goes through
     * ThreadHelper.call.
     */
    public ICustomAd getAd() {

        if (!MiAdManager.isAdEnableInEURegion()) {
            return null;
        }

        if (delegate == null) {
            return null;
        } else {
            return (ICustomAd) delegate.getAd();
        }

    }

    public void destroyAd() {
        if (delegate != null) {
            delegate.destroy();
        }
    }

    /**
     * Returns null both when the region check fails and when there is no delegate. Otherwise it
     * asks for adSize ads, as set by the last setLoadConfig call.
     */
    public List<INativeAd> getAdList() {
        if (!MiAdManager.isAdEnableInEURegion()) {
            return null;
        }

        return ThreadHelper.call(new Callable<List<INativeAd>>() {
            @Override
            public List<INativeAd> call() {
                if (delegate != null) {
                    return delegate.getAdList(adSize);
                }
                return null;
            }
        });
    }

    /**
     * Goes straight to the AdConfigManager singleton, so it answers even when the delegate is
     * null.
     */
    public String getExtraInfo(String key) {
        return AdConfigManager.getInstance().getExtraInfo(key);
    }

    public interface CustomAdManagerListener {
        /**
         * load的广告加载成功
         */
        void adLoaded();

        /**
         * load的广告加载失败
         *
         * @param errorCode error code
         */
        void adFailedToLoad(int errorCode);

        /**
         * 广告打点
         *
         * @param nativeAd 广告
         */
        void adImpression(ICustomAd nativeAd);

        /**
         * 广告被点击
         *
         * @param nativeAd 广告
         */
        void adClicked(ICustomAd nativeAd);

        /**
         * 广告被不喜欢之后的回调
         *
         * @param nativeAd 广告
         * @param msg      code of message
         */
        void adDisliked(ICustomAd nativeAd, int msg);
    }
}
