package com.miui.zeus.columbus.ad.nativead;

import com.miui.zeus.columbus.ad.enity.NativeAdInfo;
import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;
import com.miui.zeus.columbus.remote.RemoteResult;

import java.util.List;

/**
 * Runs on the UI handler with a NativeAd's server answer: the first ad becomes the loaded one and
 * the listener hears onAdLoaded; an empty answer is a no-fill error. The server result itself is
 * not needed here, as its errors were handled before this was posted.
 */
class LoadAdRunnable extends ThrowableCaughtRunnable {
    private final NativeAd mNativeAd;
    private final List<NativeAdInfo> mInfos;

    LoadAdRunnable(NativeAd nativeAd, String tag, String message, List<NativeAdInfo> infos,
            RemoteResult remoteResult) {
        super(tag, message);
        mNativeAd = nativeAd;
        mInfos = infos;
    }

    @Override
    protected void execute() {
        AdListener listener = mNativeAd.mAdListener;
        if (mInfos == null || mInfos.isEmpty()) {
            if (listener != null) {
                listener.onAdError(NativeAdError.NO_FILL);
            }
            return;
        }
        mNativeAd.setLoadedAdInfo(mInfos.get(0));
        if (listener != null) {
            listener.onAdLoaded(mNativeAd);
        }
    }
}
