/*
 * A delayed task that asks its NativeAd to log an impression for one view. If that first try does
 * not succeed, it hands the view to an AttachListener so the check can continue.
 */
package com.miui.zeus.columbus.ad.nativead;

import android.view.View;

import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;

class ImpressionRunnable extends ThrowableCaughtRunnable {
    final NativeAd nativeAd;
    private View mAdView;

    ImpressionRunnable(NativeAd nativeAd, String tag, String name, View view) {
        super(tag, name);
        this.nativeAd = nativeAd;
        mAdView = view;
    }


    @Override
    public void execute() {
        // tryImpression sets mImpressioned only on success, so reading it straight afterwards
        // tells whether an impression has been logged.
        nativeAd.tryImpression(mAdView);
        if (nativeAd.mImpressioned) {
            return;
        }

        // 未曝光时监听view的attach状态，继续判断
        if (mAdView != null) {
            mAdView.addOnAttachStateChangeListener(new AttachListener(nativeAd, mAdView));
        }
    }
}
