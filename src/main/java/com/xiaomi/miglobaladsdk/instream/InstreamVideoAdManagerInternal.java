/*
 * Holds the single best-priority in-stream ad. A lower indexOfPosType replaces a higher one,
 * requestAd resets the bar to MAX_VALUE, and showAd sets it to -1 so the shown ad stays. Unlike
 * the banner variant, a replaced ad is unregistered at once and losing loads are not tracked.
 * resume forwards only to the loader registered under "gis".
 */
package com.xiaomi.miglobaladsdk.instream;

import android.content.Context;

import com.xiaomi.miglobaladsdk.adloader.AdLoaderAdapter;
import com.xiaomi.miglobaladsdk.adloader.NativeAdLoader;
import com.xiaomi.miglobaladsdk.nativead.NativeAdManagerInternal;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

class InstreamVideoAdManagerInternal extends NativeAdManagerInternal {
    private int cachedIndex = Integer.MAX_VALUE;
    private INativeAd currentAd;

    InstreamVideoAdManagerInternal(Context context, String adType) {
        super(context, adType);
    }

    @Override
    public void requestAd(boolean preload) {
        this.cachedIndex = Integer.MAX_VALUE;
        super.requestAd(preload);
    }

    String getAdType() {
        if (!isXoutActive()) {
            return null;
        }
        // Safe from null here because isXoutActive confirmed that currentAd exists.
        return this.currentAd.getAdTypeName();
    }

    void showAd() {
        this.cachedIndex = -1;
        if (this.currentAd == null) {
            return;
        }
        // Passes null rather than a view; the container was supplied earlier under
        // ad_container_view in the load params.
        this.currentAd.registerViewForInteraction(null);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (this.currentAd == null) {
            return;
        }
        this.currentAd.unregisterView();
        this.currentAd = null;
    }

    @Override
    public void onAdLoaded(String adTypeName, boolean fromCache) {
        int indexOfPosType = indexOfPosType(adTypeName);
        if (indexOfPosType < this.cachedIndex) {
            AdLoaderAdapter loader = this.adapterManager.getLoader(adTypeName);
            if (loader != null) {
                INativeAd ad = loader.pollAd();
                if (ad != null) {
                    // Unregisters the displaced ad, unless the loader returned the same object
                    // again.
                    if (this.currentAd != null && this.currentAd != ad) {
                        this.currentAd.unregisterView();
                    }
                    this.currentAd = ad;
                    this.cachedIndex = indexOfPosType;
                }
            }
        }
        // Runs after currentAd is updated, so the parent's handling sees the new ad.
        super.onAdLoaded(adTypeName, fromCache);
    }

    boolean isXoutActive() {
        return (this.currentAd == null || this.currentAd.hasExpired()) ? false : true;
    }

    public void resume() {
        // Does nothing when no "gis" loader exists.
        NativeAdLoader gisAdLoader = this.adapterManager.getLoader("gis");
        if (gisAdLoader != null) {
            gisAdLoader.resume();
        }
    }
}
