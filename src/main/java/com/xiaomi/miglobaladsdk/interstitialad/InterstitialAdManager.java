/*
 * Public interstitial entry point that owns an InterstitialAdManagerInternal, registers itself as
 * its listener, and forwards load, preload, show, readiness and destroy calls to it. Load results,
 * clicks and dislikes come back through the listener methods below and are passed on to the
 * InterstitialAdCallback when one is set. Set the callback before loading, since it is also handed
 * to the internal manager as the extra object of an AdLoadParams.
 */
package com.xiaomi.miglobaladsdk.interstitialad;

import android.content.Context;

import com.xiaomi.miglobaladsdk.AdLoadParams;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

public class InterstitialAdManager implements NativeAdManager.NativeAdManagerListener {
    private InterstitialAdCallback mInterstitialAdCallback;
    private InterstitialAdManagerInternal mInterstitialAdManagerInternal;

    public InterstitialAdManager(Context context, String posId) {
        mInterstitialAdManagerInternal = new InterstitialAdManagerInternal(context, posId);
        mInterstitialAdManagerInternal.setListener(this);
    }

    /**
     * Each call builds a new AdLoadParams carrying the callback as its extra object and gives it
     * to the internal manager.
     */
    public void setInterstitialAdCallback(InterstitialAdCallback interstitialAdCallback) {
        mInterstitialAdCallback = interstitialAdCallback;
        if (mInterstitialAdManagerInternal != null) {
            AdLoadParams adLoadParams = new AdLoadParams();
            adLoadParams.setExtraObject(mInterstitialAdCallback);
            mInterstitialAdManagerInternal.setAdLoadParams(adLoadParams);
        }
    }

    /**
     * loadAd and preload differ only in the isPreload flag given to requestAd, which also resets
     * the internal manager's choice of best ad.
     */
    public void loadAd() {
        if (mInterstitialAdManagerInternal == null) {
            return;
        }
        mInterstitialAdManagerInternal.requestAd(false);
    }

    public void preload() {
        if (mInterstitialAdManagerInternal == null) {
            return;
        }
        mInterstitialAdManagerInternal.requestAd(true);
    }

    /**
     * Returns null when no callback is set; otherwise the ad type name of the held ad, or null
     * when none is held or it has expired.
     */
    public String getAdType() {
        return (mInterstitialAdCallback == null ? null : mInterstitialAdManagerInternal.isXoutActive());
    }

    /**
     * Freezes the internal manager's ad choice so later loads don't replace it, then registers the
     * held ad with a null view if there is one.
     */
    public void showAd() {
        if (mInterstitialAdManagerInternal == null) {
            return;
        }
        mInterstitialAdManagerInternal.issueLoads();
    }

    public void destroyAd() {
        if (mInterstitialAdManagerInternal == null) {
            return;
        }
        mInterstitialAdManagerInternal.destroy();
    }

    /**
     * True only while a loaded ad is held and has not expired.
     */
    public boolean isReady() {
        return (mInterstitialAdManagerInternal != null && mInterstitialAdManagerInternal.calcLoadSize());
    }

    @Override
    public void adLoaded() {
        if (mInterstitialAdCallback != null) {
            mInterstitialAdCallback.onAdLoaded();
        }
    }

    @Override
    public void adFailedToLoad(int errorCode) {
        if (mInterstitialAdCallback != null) {
            mInterstitialAdCallback.onAdLoadedFailed(errorCode);
        }
    }

    @Override
    public void adClicked(INativeAd ad) {
        if (mInterstitialAdCallback != null) {
            mInterstitialAdCallback.onAdClicked();
        }
    }

    @Override
    public void adImpression(INativeAd ad) {

    }

    @Override
    public void adDisliked(INativeAd ad, int position) {
        if (mInterstitialAdCallback != null) {
            mInterstitialAdCallback.adDisliked(ad, position);
        }
    }
}
