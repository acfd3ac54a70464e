package com.miui.zeus.columbus.ad.nativead;

import com.miui.zeus.columbus.ad.enity.NativeAdInfo;
import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;

import java.util.List;

/**
 * Runs on the UI handler with a NativeAdManager's server answer: each ad becomes a loaded NativeAd
 * in the manager's list and the listener hears onAdsLoaded; an empty answer is a no-fill error.
 */
class LoadAdsRunnable extends ThrowableCaughtRunnable {
    private final NativeAdManager mManager;
    private final List<NativeAdInfo> mInfos;

    LoadAdsRunnable(NativeAdManager manager, String tag, String message, List<NativeAdInfo> infos) {
        super(tag, message);
        mManager = manager;
        mInfos = infos;
    }

    @Override
    protected void execute() {
        if (mInfos != null) {
            for (NativeAdInfo info : mInfos) {
                NativeAd nativeAd = new NativeAd(mManager.mContext, mManager.mTagId);
                nativeAd.setLoadedAdInfo(info);
                mManager.mNativeAds.add(nativeAd);
            }
        }
        mManager.mAdsLoaded = true;
        AdManagerListener listener = mManager.mListener;
        if (listener == null) {
            return;
        }
        if (mManager.mNativeAds.isEmpty()) {
            listener.onAdError(NativeAdError.NO_FILL);
        } else {
            listener.onAdsLoaded();
        }
    }
}
