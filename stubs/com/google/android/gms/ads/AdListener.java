// Stand-in for the Google Mobile Ads (AdMob) ad-event callbacks, which no registry serves here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdImpression() {
    }

    public void onAdOpened() {
    }
}
