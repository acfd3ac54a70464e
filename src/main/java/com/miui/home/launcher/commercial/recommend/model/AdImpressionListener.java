/*
 * Handles ad impressions for the SDK; the constructor ignores its AdItem, and onLoggingImpression
 * does nothing.
 */
package com.miui.home.launcher.commercial.recommend.model;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

public final class AdImpressionListener implements INativeAd.ImpressionListener {
    public AdImpressionListener(AdItem adItem) {
    }

    @Override
    public final void onLoggingImpression(INativeAd iNativeAd) {
    }
}
