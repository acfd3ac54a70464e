package com.miui.zeus.columbus.ad.nativead;

import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;

/** Tells a NativeAd's listener of an error, on the UI handler; dropped when no listener is set. */
class PostErrorRunnable extends ThrowableCaughtRunnable {
    private final NativeAd mNativeAd;
    private final NativeAdError mError;

    PostErrorRunnable(NativeAd nativeAd, String tag, String message, NativeAdError error) {
        super(tag, message);
        mNativeAd = nativeAd;
        mError = error;
    }

    @Override
    protected void execute() {
        if (mNativeAd.mAdListener != null) {
            mNativeAd.mAdListener.onAdError(mError);
        }
    }
}
