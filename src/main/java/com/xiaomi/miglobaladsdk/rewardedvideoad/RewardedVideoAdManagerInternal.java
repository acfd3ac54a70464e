/*
 * Chooses which loaded rewarded video ad to show by ranking each incoming load by its position
 * index and keeping the lowest-index ad as current. requestAd resets the ranking, and onAdLoaded
 * updates it as adapters report loads. issueLoads shows the current ad and freezes the choice, and
 * destroy unregisters the ads it took or left behind. calcLoadSize and isXoutActive report on the
 * current ad.
 */
package com.xiaomi.miglobaladsdk.rewardedvideoad;

import android.content.Context;

import com.miui.zeus.logger.Log2;
import com.xiaomi.miglobaladsdk.adloader.AdLoaderAdapter;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.NativeAdManagerInternal;

import java.util.ArrayList;
import java.util.List;

public class RewardedVideoAdManagerInternal extends NativeAdManagerInternal {
    private static final String TAG = "RewardedVideoAdManagerInternal";
    /**
     * Index of the current ad. MAX_VALUE accepts any load; after showing, -1 accepts no index of 0
     * or more.
     */
    private int cachedIndex = Integer.MAX_VALUE;
    /**
     * Types whose loads lost the ranking; their ads stay in the adapters until destroy polls them.
     */
    private List<String> adTypeNames = new ArrayList<>();

    /**
     * Every ad ever taken as current, including replaced ones, so that destroy can unregister all
     * of them.
     */
    private List<INativeAd> cachedAds = new ArrayList<>();
    private INativeAd currentAd;

    RewardedVideoAdManagerInternal(Context context, String pageId) {
        super(context, pageId);
    }

    @Override
    public void requestAd(boolean isPreload) {
        // Reset before the parent request so that the first load reported for this request becomes
        // current.
        cachedIndex = Integer.MAX_VALUE;

        super.requestAd(isPreload);
    }

    String isXoutActive() {
        if(calcLoadSize()) {
            return currentAd.getAdTypeName();
        } else {
            return null;
        }

    }

    void issueLoads() {
        // Freezes the choice so an ad arriving while this one is shown cannot replace currentAd.
        cachedIndex = -1;
        if (currentAd == null)
            return;
        currentAd.registerViewForInteraction(null);
    }

    @Override
    public void destroy() {
        super.destroy();
        currentAd = null;
        if(adapterManager == null)
            return;

        // Polls one ad per recorded entry, so a type recorded twice is polled twice.
        for(String adTypeName:adTypeNames) {
            AdLoaderAdapter adLoaderAdapter = adapterManager.getLoader(adTypeName);
            if(adLoaderAdapter == null)
                continue;
            INativeAd INativeAd = adLoaderAdapter.pollAd();
            if(INativeAd == null)
                continue;

            INativeAd.unregisterView();
        }

        for(INativeAd INativeAd:cachedAds) {
            if(INativeAd == null)
                continue;

            INativeAd.unregisterView();
        }
    }

    @Override
    public void onAdLoaded(String adType, boolean bShowCount) {
        int index = indexOfPosType(adType);
        Log2.d(TAG, "adTypeName: " + adType + " index: " + index + " mCachedIndex: " + cachedIndex);
        // Lower index wins. Example: loads at indexes 2, then 0, then 1 make the index-2 ad
        // current, then the index-0 ad; index 1 is not below 0, so its type is only recorded.
        if(index < cachedIndex) {
            AdLoaderAdapter adLoaderAdapter = adapterManager.getLoader(adType);
            if(adLoaderAdapter != null) {
                INativeAd INativeAd = adLoaderAdapter.pollAd();
                if(INativeAd != null) {
                    currentAd = INativeAd;
                    cachedAds.add(INativeAd);
                    cachedIndex = index;
                }
            }
        } else {
            adTypeNames.add(adType);
        }
        // The parent's own handling runs for every load, whether or not this method took the ad.
        super.onAdLoaded(adType, bShowCount);
    }


    boolean calcLoadSize() {
        return currentAd != null && !currentAd.hasExpired();
    }

}
