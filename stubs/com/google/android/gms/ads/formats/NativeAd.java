// Stand-in for the Google Mobile Ads (AdMob) native ad format, which no registry serves here: only its image type.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
