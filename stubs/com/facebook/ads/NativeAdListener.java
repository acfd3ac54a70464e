// Stand-in for the Facebook Audience Network native ad callbacks, which no registry serves here.
package com.facebook.ads;

public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onAdLoaded(Ad ad);

    void onLoggingImpression(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);
}
