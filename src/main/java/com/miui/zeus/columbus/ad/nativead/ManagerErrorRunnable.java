package com.miui.zeus.columbus.ad.nativead;

import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;

/** Tells a NativeAdManager's listener of an error, on the UI handler; dropped without a listener. */
class ManagerErrorRunnable extends ThrowableCaughtRunnable {
    private final NativeAdManager mManager;
    private final NativeAdError mError;

    ManagerErrorRunnable(NativeAdManager manager, String tag, String message, NativeAdError error) {
        super(tag, message);
        mManager = manager;
        mError = error;
    }

    @Override
    protected void execute() {
        if (mManager.mListener != null) {
            mManager.mListener.onAdError(mError);
        }
    }
}
