/*
 * Public loading facade for standard native ads that hands work to a NativeAdManagerInternal. If
 * the EU-region check fails at construction, the delegate stays null and every call becomes a
 * no-op or returns null. Callers set load params, config and a listener, call loadAd or preloadAd,
 * optionally excluding one package name, then read results with getAd or getAdList, both run
 * through ThreadHelper.call. destroyAd releases the delegate.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.miglobaladsdk.AdLoadParams;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.config.AdConfigManager;
import com.xiaomi.miglobaladsdk.nativead.NativeAdManagerInternal;
import com.xiaomi.utils.ThreadHelper;

import java.util.List;
import java.util.concurrent.Callable;

public class NativeAdManager {

    private NativeAdManagerInternal delegate = null;

    /**
     * Count passed to getAdList. It starts at 1 and is replaced by each non-null LoadConfigBean,
     * even one whose adSize is 0.
     */
    private int adSize = 1;

    public NativeAdManager(Context context, String positionId) {
        if (!MiAdManager.isAdEnableInEURegion()) {
            return;
        }

        // An Activity is swapped for its application context, so the delegate receives the
        // application-wide context rather than the Activity itself.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }

        delegate = new NativeAdManagerInternal(context, positionId);
    }

    public void setLoadParams(AdLoadParams adLoadParams) {
        if (delegate != null) {
            delegate.setAdLoadParams(adLoadParams);
        }
    }

    public void setLoadConfig(LoadConfigBean loadConfigBean) {
        if (loadConfigBean != null) {
            adSize = loadConfigBean.adSize;
        }

        if (delegate != null) {
            delegate.setLoadConfig(loadConfigBean);
        }
    }

    /**
     * Passed through unwrapped, unlike CustomAdManager, so the listener receives the delegate's
     * INativeAd objects directly.
     */
    public void setNativeAdManagerListener(final NativeAdManagerListener nativeAdManagerListener) {
        if (delegate != null) {
            delegate.setListener(nativeAdManagerListener);
        }
    }

    public void setDisableAdType(List<String> disableTypes) {
        if (delegate != null) {
            delegate.addDisabledTypes(disableTypes);
        }
    }

    /**
     * Both preload and load forms without an argument pass a null exclude name, which the delegate
     * receives unchanged.
     */
    public void preloadAd() {
        preloadAd(null);
    }

    public void preloadAd(final String excludePkgName) {
        loadAdInternal(true, excludePkgName);
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(final String excludePkgName) {
        loadAdInternal(false, excludePkgName);
    }

    /**
     * Preload and normal load differ only by the flag handed to requestAdWithExcludes.
     */
    private void loadAdInternal(final boolean isPreload, final String excludePkgName) {
        if (delegate != null) {
            delegate.requestAdWithExcludes(isPreload, excludePkgName);
        }
    }

    public INativeAd getAd() {

        if (!MiAdManager.isAdEnableInEURegion()) {
            return null;
        }

        // The null check on the delegate sits inside the Callable, so the result is null when the
        // constructor skipped creating it.
        return ThreadHelper.call(new Callable<INativeAd>() {
            @Override
            public INativeAd call() {
                if (null != delegate) {
                    return delegate.getAd();
                }
                return null;
            }
        });
    }

    public List<INativeAd> getAdList() {
        if (!MiAdManager.isAdEnableInEURegion()) {
            return null;
        }

        return ThreadHelper.call(new Callable<List<INativeAd>>() {
            @Override
            public List<INativeAd> call() {
                if (null != delegate) {
                    return delegate.getAdList(adSize);
                }
                return null;
            }
        });
    }

    /**
     * Ignores this manager's state and asks the AdConfigManager singleton with the given id, so it
     * works even when the delegate is null.
     */
    public String getExtraInfo(String positionId) {
        return AdConfigManager.getInstance().getExtraInfo(positionId);
    }

    public void destroyAd() {
        if (delegate != null) {
            delegate.destroy();
        }
    }

    public interface NativeAdManagerListener {
        /**
         * load的广告加载成功
         */
        void adLoaded();

        /**
         * load的广告加载失败
         *
         * @param errorCoe error code
         */
        void adFailedToLoad(int errorCoe);

        /**
         * 广告打点
         */
        void adImpression(INativeAd nativeAd);

        /**
         * 广告被点击
         */
        void adClicked(INativeAd nativeAd);

        /**
         * 广告被不喜欢之后的回调
         */

        void adDisliked(INativeAd nativeAd, int msg);

    }

    /**
     * 回调加载的广告数量
     */
    public interface NativeAdListManagerListener extends NativeAdManagerListener {
        /**
         * Adds a count-bearing load callback alongside the inherited no-argument adLoaded, for
         * callers that load lists.
         */
        void adLoaded(int count);
    }
}
