package com.miui.zeus.columbus.ad.nativead;

import android.view.View;

/**
 * Tries the impression again each time the ad view is attached, until one is recorded; then it
 * removes itself.
 */
class AttachListener implements View.OnAttachStateChangeListener {
    private final NativeAd mNativeAd;
    private final View mView;

    AttachListener(NativeAd nativeAd, View view) {
        mNativeAd = nativeAd;
        mView = view;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        mNativeAd.tryImpression(mView);
        if (mNativeAd.mImpressioned) {
            mView.removeOnAttachStateChangeListener(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
