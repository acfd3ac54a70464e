/*
 * Handles ad clicks for the SDK; the constructor ignores its AdItem, and onAdClick does nothing.
 */
package com.miui.home.launcher.commercial.recommend.model;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

public final class AdClickListener implements INativeAd.IAdOnClickListener {
    public AdClickListener(AdItem adItem) {
    }

    @Override
    public final void onAdClick(INativeAd iNativeAd) {
    }
}
