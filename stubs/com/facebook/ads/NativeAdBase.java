// Stand-in for the Facebook Audience Network native ad base, which no registry serves here: there is no ad network,
// so loadAd never fills and reports "no fill" through the listener's onError, on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    /** The Audience Network's error code for a request that got no ad. */
    private static final int NO_FILL_ERROR_CODE = 1001;

    private NativeAdListener listener;

    NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final NativeAdListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onError(NativeAdBase.this, new AdError(NO_FILL_ERROR_CODE, "No fill"));
            }
        });
    }

    public void unregisterView() {
    }

    public void destroy() {
        listener = null;
    }

    /** No ad is ever loaded, so there are no ad assets. */
    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    public static class Rating {
        private double value;

        public double getValue() {
            return value;
        }
    }
}
