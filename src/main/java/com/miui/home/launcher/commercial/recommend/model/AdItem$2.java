package com.miui.home.launcher.commercial.recommend.model;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

/**
 * Impression callback; the AdItem passed to the constructor is not kept.
 */
public final class AdItem$2 implements INativeAd.ImpressionListener {
    public AdItem$2(AdItem adItem) {
    }

    @Override
    public final void onLoggingImpression(INativeAd iNativeAd) {
    }
}
