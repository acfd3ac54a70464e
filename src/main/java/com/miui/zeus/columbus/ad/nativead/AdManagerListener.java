package com.miui.zeus.columbus.ad.nativead;

/** Outcome of a NativeAdManager load, delivered on the main thread. */
public interface AdManagerListener {
    void onAdsLoaded();

    void onAdError(NativeAdError error);
}
