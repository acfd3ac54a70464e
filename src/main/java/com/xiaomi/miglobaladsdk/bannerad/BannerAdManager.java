/*
 * Public banner facade that configures one shared AdLoadParams and hands loading, showing and
 * teardown to BannerAdManagerInternal. It forwards each listener event from there to the app's
 * BannerAdCallback. The constructor registers itself as the listener and attaches a single params
 * object flagged is_banner. Later setters change that same object, so their values apply to the
 * next load. A load needs at least one banner size, and the size list is written under
 * banner_ad_sizes just before the request.
 */
package com.xiaomi.miglobaladsdk.bannerad;

import android.content.Context;
import android.view.ViewGroup;

import com.xiaomi.miglobaladsdk.AdLoadParams;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

import java.util.ArrayList;
import java.util.List;

import com.miui.zeus.logger.Log2;

public class BannerAdManager implements NativeAdManager.NativeAdManagerListener {
    private final String TAG = "BannerAdManager";
    private BannerAdCallback mBannerAdCallback;
    private final BannerAdManagerInternal mBannerAdManagerInternal;
    /**
     * Grows through setBannerSize or is replaced by setBannerSizeList, and is never left null by
     * either.
     */
    private List<BannerAdSize> mBannerSizes;
    private final AdLoadParams mLoadParams;

    public BannerAdManager(Context context, String adType) {
        this.mBannerAdManagerInternal = new BannerAdManagerInternal(context, adType);
        this.mBannerAdManagerInternal.setListener(this);
        this.mLoadParams = new AdLoadParams();
        this.mLoadParams.setExposeExtra("is_banner", Boolean.TRUE);
        this.mBannerAdManagerInternal.setAdLoadParams(this.mLoadParams);
        this.mBannerSizes = new ArrayList();
    }

    public void setBannerAdCallback(BannerAdCallback bannerAdCallback) {
        this.mBannerAdCallback = bannerAdCallback;
        // The callback also travels inside the load params as their extra object, not only through
        // the listener events below.
        this.mLoadParams.setExtraObject(bannerAdCallback);
    }

    public void setIsWebViewBannerSupported(boolean supported) {
        this.mLoadParams.setExposeExtra("support_webview", Boolean.valueOf(supported));
    }

    public void setBannerSize(BannerAdSize bannerAdSize) {
        this.mBannerSizes.add(bannerAdSize);
    }

    public void setBannerSizeList(List<BannerAdSize> list) {
        // Copies the caller's list, so later changes to it do not affect requests. A null list
        // clears all sizes.
        this.mBannerSizes = list != null ? new ArrayList<BannerAdSize>(list) : new ArrayList<BannerAdSize>();
    }

    public void loadAd() {
        loadInternal(false);
    }

    /**
     * With no sizes set, this only logs a warning: nothing is requested and no failure callback
     * fires.
     */
    private void loadInternal(boolean isPreload) {
        if (this.mBannerSizes == null || this.mBannerSizes.size() == 0) {
            Log2.warn("BannerAdManager", "Please setAdSize or setAdSizeList!");
            return;
        }
        // The list object itself is stored, so sizes added later with setBannerSize also appear in
        // these params.
        this.mLoadParams.setExposeExtra("banner_ad_sizes", this.mBannerSizes);
        this.mBannerAdManagerInternal.requestAd(isPreload);
    }

    @Override
    public void adLoaded() {
        // Each event is dropped silently when no callback has been set.
        if (this.mBannerAdCallback != null) {
            this.mBannerAdCallback.adLoaded();
        }
    }

    @Override
    public void adFailedToLoad(int i) {
        if (this.mBannerAdCallback != null) {
            this.mBannerAdCallback.adFailedToLoad(i);
        }
    }

    @Override
    public void adImpression(INativeAd iNativeAd) {
        if (this.mBannerAdCallback != null) {
            this.mBannerAdCallback.adImpression(iNativeAd);
        }
    }

    @Override
    public void adClicked(INativeAd iNativeAd) {
        if (this.mBannerAdCallback != null) {
            this.mBannerAdCallback.adClicked(iNativeAd);
        }
    }

    @Override
    public void adDisliked(INativeAd iNativeAd, int i) {
        if (this.mBannerAdCallback != null) {
            this.mBannerAdCallback.adDisliked(iNativeAd, i);
        }
    }

    public void destroyAd() {
        this.mBannerAdManagerInternal.destroy();
    }

    /**
     * True only while a held ad exists and has not expired.
     */
    public boolean isReady() {
        return this.mBannerAdManagerInternal.isXoutActive();
    }

    /**
     * Does nothing visible when no ad is held. It also locks the held ad so later loads cannot
     * replace it.
     */
    public void showAd(ViewGroup viewGroup) {
        this.mBannerAdManagerInternal.showAd(viewGroup);
    }
}
