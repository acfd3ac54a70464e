/*
 * Keeps one ad to show out of the several ad types a request may load. Each load whose index from
 * indexOfPosType is lower than the best so far is polled from its loader and becomes currentAd,
 * with cachedIndex holding that best index. requestAd resets cachedIndex so any load is accepted,
 * and issueLoads sets it to -1 to freeze the choice. Every ad taken and every type passed over is
 * remembered so destroy can unregister them.
 */
package com.xiaomi.miglobaladsdk.interstitialad;

import android.content.Context;

import com.miui.zeus.logger.Log2;
import com.xiaomi.miglobaladsdk.adloader.AdLoaderAdapter;
import com.xiaomi.miglobaladsdk.nativead.NativeAdManagerInternal;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.ArrayList;
import java.util.List;

class InterstitialAdManagerInternal extends NativeAdManagerInternal {
    private int cachedIndex = Integer.MAX_VALUE;
    private List<String> adTypeNames = new ArrayList<>();
    private List<INativeAd> cachedAds = new ArrayList<>();
    private INativeAd currentAd;

    InterstitialAdManagerInternal(Context context, String posId) {
        super(context, posId);
    }

    @Override
    public void requestAd(boolean isPreload) {
        cachedIndex = Integer.MAX_VALUE;
        super.requestAd(isPreload);
    }

    String isXoutActive() {
        return (calcLoadSize() ? currentAd.getAdTypeName() : null);
    }

    void issueLoads() {
        // -1 stops any later load with index -1 or above from replacing the ad, until the next
        // requestAd resets it.
        cachedIndex = -1;
        if (currentAd == null) {
            return;
        }

        currentAd.registerViewForInteraction(null);
    }

    @Override
    public void destroy() {
        super.destroy();
        currentAd = null;

        if (adapterManager == null) {
            return;
        }

        // Passed-over types still hold their ad in the loader, so one ad is polled from each
        // recorded type and unregistered.
        for (String adTypeName : adTypeNames) {
            AdLoaderAdapter loader = adapterManager.getLoader(adTypeName);
            if(loader == null) {
                continue;
            }
            INativeAd ad = loader.pollAd();
            if (ad != null) {
                ad.unregisterView();
            }
        }

        for (INativeAd xout : cachedAds) {
            if (xout != null) {
                xout.unregisterView();
            }
        }
    }

    @Override
    public void onAdLoaded(String adTypeName, boolean isPreload) {
        int index = indexOfPosType(adTypeName);

        Log2.d("InterstitialAdManagerInternal", "adTypeName: " + adTypeName + " index: " + index + " mCachedIndex: " + cachedIndex);

        // Keep the ad with the lowest index; the other types are remembered for cleanup
        if (index < cachedIndex) {
            AdLoaderAdapter loader = adapterManager.getLoader(adTypeName);
            if (loader != null) {
                INativeAd ad = loader.pollAd();
                // When the loader yields no ad, cachedIndex stays as it was and the type is not
                // recorded for cleanup.
                if (ad != null) {
                    currentAd = ad;
                    cachedAds.add(currentAd);
                    cachedIndex = index;
                }
            }
        } else {
            adTypeNames.add(adTypeName);
        }

        super.onAdLoaded(adTypeName, isPreload);
    }

    boolean calcLoadSize() {
        return currentAd != null && !currentAd.hasExpired();
    }
}
