/*
 * Keeps a stack of ready banner ad containers for one fixed placement string. requestAdView asks
 * AdvertiseManager for a banner only when the stack is empty. When the ad loads, it is shown into
 * a new FrameLayout, which is pushed only if showing succeeded; the request is counted either way.
 * obtainAdView pops a container or returns null, and releaseAd empties the stack and releases the
 * banner.
 */
package com.mi.android.globallauncher.advertise.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mi.android.globallauncher.advertise.AdvertiseManager;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.Stack;

public enum CleanButtonAdFactory {
    INSTANCE;

    private Stack<ViewGroup> mAdViewStack;

    CleanButtonAdFactory() {
        mAdViewStack = new Stack<>();
    }

    public final boolean hasAdView() {
        return !mAdViewStack.empty();
    }

    public final synchronized ViewGroup obtainAdView() {
        if (mAdViewStack.empty()) {
            return null;
        }
        return mAdViewStack.pop();
    }

    public final void releaseAd() {
        mAdViewStack.clear();
        AdvertiseManager.INSTANCE.releaseBannerAd("1.339.2.3");
    }

    public final synchronized void requestAdView(Context host) {
        // A container still waiting to be used blocks a new request.
        if (!mAdViewStack.empty()) {
            return;
        }
        AdvertiseManager.INSTANCE.requestBannerAd("1.339.2.3", new BannerAdCallback() {
            @Override
            public final void adLoaded(int adsCount, int adLoaded) {
            }

            @Override
            public final void adFailedToLoad(int errorCode) {
            }

            @Override
            public final void adLoaded() {
                FrameLayout baseView = new FrameLayout(host);
                // When showing fails, the stack stays empty, so the next requestAdView asks for a
                // new ad.
                boolean showBannerAd = AdvertiseManager.INSTANCE.showBannerAd("1.339.2.3", baseView);
                if (showBannerAd) {
                    mAdViewStack.push(baseView);
                }
                AdvertiseManager.saveAdRequestOnce("1.339.2.3");
            }

            @Override
            public final void adDisliked(INativeAd ad, int position) {
            }

            @Override
            public final void adClicked(INativeAd ad) {
            }

            @Override
            public final void adImpression(INativeAd ad) {
            }
        });
    }
}
