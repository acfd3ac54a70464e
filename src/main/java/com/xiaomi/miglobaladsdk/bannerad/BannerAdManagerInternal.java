/*
 * Keeps the best-priority banner ad among those the parent manager reports as loaded. cachedIndex
 * holds the priority index of the held ad, and a lower index from indexOfPosType replaces a higher
 * one. requestAd resets it to MAX_VALUE so the first arrival is always taken, and showAd sets it
 * to -1 so nothing replaces a shown ad. Loads that lose are recorded by type in pendingAdTypes.
 * destroy polls those loaders and unregisters their ads together with every ad that was ever held.
 */
package com.xiaomi.miglobaladsdk.bannerad;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.logger.Log2;
import com.xiaomi.miglobaladsdk.adloader.AdLoaderAdapter;
import com.xiaomi.miglobaladsdk.nativead.NativeAdManagerInternal;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.ArrayList;
import java.util.List;

public class BannerAdManagerInternal extends NativeAdManagerInternal {
    /**
     * MAX_VALUE means nothing held yet; -1 means the ad was shown and is locked.
     */
    private int cachedIndex = Integer.MAX_VALUE;
    private INativeAd currentAd;
    /**
     * Holds every ad taken, including ones later replaced, so destroy can unregister them all.
     */
    private List<INativeAd> ads;
    private String adType;
    private List<String> pendingAdTypes;

    public BannerAdManagerInternal(Context context, String adType) {
        super(context, adType);
        this.pendingAdTypes = new ArrayList<>();
        this.ads = new ArrayList<>();
        this.adType = adType;
    }

    @Override
    public void requestAd(boolean preload) {
        this.cachedIndex = Integer.MAX_VALUE;
        super.requestAd(preload);
    }

    void showAd(ViewGroup viewGroup) {
        this.cachedIndex = -1;
        if (this.currentAd == null) {
            return;
        }
        this.currentAd.registerViewForInteraction(viewGroup);
    }

    @Override
    public void destroy() {
        // Parent teardown runs first. The null check skips the loader polling when no adapter
        // manager exists, and then the held ads are not unregistered either.
        super.destroy();
        this.currentAd = null;
        if (this.adapterManager == null) {
            return;
        }

        for (String adType : this.pendingAdTypes) {
            AdLoaderAdapter loader = this.adapterManager.getLoader(adType);
            if (loader != null) {
                INativeAd ad = loader.pollAd();
                if (ad != null) {
                    ad.unregisterView();
                }
            }
        }

        for (INativeAd ad : this.ads) {
            if (ad != null) {
                ad.unregisterView();
            }
        }
    }

    @Override
    public void onAdLoaded(String adTypeName, boolean fromCache) {
        int indexOfPosType = indexOfPosType(adTypeName);
        Log2.debug("BannerAdManagerInternal", "adTypeName: " + adTypeName + " index: " + indexOfPosType + " mCachedIndex: " + this.cachedIndex);
        // Example: if the held ad has index 2, an arrival at index 1 is taken and one at index 3
        // goes to pending. After showAd every arrival goes to pending.
        if (indexOfPosType < cachedIndex) {
            AdLoaderAdapter loader = this.adapterManager.getLoader(adTypeName);
            if (loader != null) {
                INativeAd ad = loader.pollAd();
                if (ad != null) {
                    this.currentAd = ad;
                    this.ads.add(ad);
                    this.cachedIndex = indexOfPosType;
                }
            }
        } else {
            this.pendingAdTypes.add(adTypeName);
        }
        // The parent handler runs after the ad is polled, so currentAd is already updated when it
        // runs.
        super.onAdLoaded(adTypeName, fromCache);
    }

    boolean isXoutActive() {
        return (this.currentAd == null || this.currentAd.hasExpired()) ? false : true;
    }
}
