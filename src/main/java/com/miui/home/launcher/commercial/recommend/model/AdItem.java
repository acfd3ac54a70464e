/*
 * Copies the package name, title and icon URL out of a native ad and keeps the ad, so that views
 * can be registered with it and unregistered later.
 */
package com.miui.home.launcher.commercial.recommend.model;

import android.view.View;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

public final class AdItem {
    public String iconUrl;
    public INativeAd nativeAd;
    public String packageName;
    public String title;

    public AdItem(INativeAd iNativeAd) {
        this.packageName = iNativeAd.getAdPackageName();
        this.title = iNativeAd.getAdTitle();
        this.iconUrl = iNativeAd.getAdIconUrl();
        this.nativeAd = iNativeAd;
    }

    /**
     * Does nothing if the view or the ad is null.
     */
    public final void registerView(View view) {
        if (view != null) {
            INativeAd iNativeAd = this.nativeAd;
            if (iNativeAd != null) {
                iNativeAd.registerViewForInteraction(view);
            }
        }
    }

    /**
     * Does nothing when there is no native ad.
     */
    public final void unregisterView() {
        INativeAd iNativeAd = this.nativeAd;
        if (iNativeAd != null) {
            iNativeAd.unregisterView();
        }
    }
}
