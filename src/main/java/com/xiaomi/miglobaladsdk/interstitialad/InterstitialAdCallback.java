/*
 * Listener contract for one interstitial slot: load success, load failure with a code, click, and
 * a dislike with its code.
 */
package com.xiaomi.miglobaladsdk.interstitialad;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

/** Events of an interstitial slot. */
public interface InterstitialAdCallback {
    void onAdLoaded();

    void onAdLoadedFailed(int errorCode);

    void onAdClicked();

    void adDisliked(INativeAd nativeAd, int dislikeCode);
}
