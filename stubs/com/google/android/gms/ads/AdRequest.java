// Stand-in for the Google Mobile Ads (AdMob) ad request, which no registry serves here.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
