package com.miui.zeus.columbus.ad.bannerad;

/** Events of a BannerAdView, delivered on the main thread. */
public interface BannerAdListener {
    /** The banner is shown; width and height are its size in dips. */
    void onAdLoaded(int width, int height);

    void onAdError(BannerAdError error);

    void onAdClicked();

    void onLoggingImpression();
}
