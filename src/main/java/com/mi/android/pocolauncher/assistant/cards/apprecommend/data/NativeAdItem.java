/*
 * Adapts one ad from the ad SDK to the AdItem type that the adapter binds. Title and icon URL come
 * from the wrapped ad and are null when no ad is held. registerView and attachListeners pass the
 * slot view and two empty listeners to the ad, and reset or release drop the wrapped ad after the
 * base class has run.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.data;

import android.view.View;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

public final class NativeAdItem extends AdItem<INativeAd> {
    INativeAd nativeAd;

    INativeAd.ImpressionListener impressionListener = new INativeAd.ImpressionListener() {
        @Override
        public void onLoggingImpression(INativeAd nativeAd) {

        }
    };

    INativeAd.IAdOnClickListener clickListener = new INativeAd.IAdOnClickListener() {
        @Override
        public void onAdClick(INativeAd iNativeAd) {

        }
    };

    @Override public final String getTitle() {
        return nativeAd != null ? nativeAd.getAdTitle() : null;
    }

    @Override public final String getIconUrl() {
        return nativeAd != null ? nativeAd.getAdIconUrl() : null;
    }

    @Override public final void registerView(View view) {
        if (view == null) {
            return;
        }
        if (nativeAd != null) {
            nativeAd.registerViewForInteraction(view);
        }
    }

    @Override public final void attachListeners() {
        if (nativeAd != null) {
            nativeAd.setImpressionListener(impressionListener);
            nativeAd.setAdOnClickListener(clickListener);
        }
    }

    @Override
    public final void reset() {
        super.reset();
        nativeAd = null;
    }

    @Override
    public final void release() {
        super.release();
        nativeAd = null;
    }

    @Override
    public final void unregister() {
        super.unregister();
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
    }
}
