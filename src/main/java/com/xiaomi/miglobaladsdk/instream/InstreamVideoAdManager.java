/*
 * Public facade for in-stream video ads. It owns one AdLoadParams flagged is_instream and attaches
 * it to an InstreamVideoAdManagerInternal, which does the loading. Each listener event is relayed
 * to the app's InstreamVideoAdCallback when one is set. Every load or preload writes the container
 * view and its size into the params before requesting, so a container must be passed each time.
 * Readiness, ad type, show, resume and destroy go straight to the internal manager.
 */
package com.xiaomi.miglobaladsdk.instream;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.logger.Log2;
import com.xiaomi.miglobaladsdk.AdLoadParams;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

public class InstreamVideoAdManager implements NativeAdManager.NativeAdManagerListener {
    private static final String TAG = "InstreamVideoAdManager";
    private final InstreamVideoAdManagerInternal mInstreamVideoAdManagerInternal;
    private final AdLoadParams mLoadParams;
    private InstreamVideoAdCallback mInstreamVideoAdCallback;

    public InstreamVideoAdManager(Context context, String adType) {
        this.mInstreamVideoAdManagerInternal = new InstreamVideoAdManagerInternal(context, adType);
        this.mInstreamVideoAdManagerInternal.setListener(this);
        this.mLoadParams = new AdLoadParams();
        this.mLoadParams.setExposeExtra("is_instream", Boolean.TRUE);
        this.mInstreamVideoAdManagerInternal.setAdLoadParams(this.mLoadParams);
    }

    public void setInstreamAdCallback(InstreamVideoAdCallback instreamVideoAdCallback) {
        mInstreamVideoAdCallback = instreamVideoAdCallback;
        // The callback is also stored as the params' extra object, so it goes along with each
        // request.
        this.mLoadParams.setExtraObject(instreamVideoAdCallback);
    }

    /**
     * Sends -1 for both container dimensions instead of a size.
     */
    public void loadAd(ViewGroup viewGroup) {
        loadInternal(viewGroup, true, 0, 0, false);
    }

    /**
     * Example: loadAd(v, 640, 360) stores container_width 640 and container_height 360.
     */
    public void loadAd(ViewGroup viewGroup, int width, int height) {
        loadInternal(viewGroup, false, width, height, false);
    }

    public void preload(ViewGroup viewGroup) {
        loadInternal(viewGroup, true, 0, 0, true);
    }

    public void preload(ViewGroup viewGroup, int width, int height) {
        loadInternal(viewGroup, false, width, height, true);
    }

    /**
     * A null container, or one without layout params, only logs a warning. Nothing is requested
     * and no failure callback fires.
     */
    private void loadInternal(ViewGroup viewGroup, boolean useDefaultSize, int width, int height, boolean isPreload) {
        if (viewGroup == null || viewGroup.getLayoutParams() == null) {
            Log2.warn(TAG, "containerView should not be null and layoutParams should not be null");
        } else {
            int containerWidth = useDefaultSize ? -1 : width;
            this.mLoadParams.setExposeExtra("container_width", Integer.valueOf(containerWidth));
            this.mLoadParams.setExposeExtra("container_height", Integer.valueOf(useDefaultSize ? -1 : height));
            this.mLoadParams.setExposeExtra("ad_container_view", viewGroup);
            // isPreload is false from both loadAd overloads and true from both preload overloads.
            this.mInstreamVideoAdManagerInternal.requestAd(isPreload);
        }
    }

    /**
     * Null unless an unexpired ad is held.
     */
    public String getAdType() {
        return this.mInstreamVideoAdManagerInternal.getAdType();
    }

    public void showAd() {
        this.mInstreamVideoAdManagerInternal.showAd();
    }

    public void destroyAd() {
        this.mInstreamVideoAdManagerInternal.destroy();
    }

    public boolean isReady() {
        return this.mInstreamVideoAdManagerInternal.isXoutActive();
    }

    @Override
    public void adLoaded() {
        // Events are dropped silently when no callback has been set.
        if (mInstreamVideoAdCallback != null) {
            mInstreamVideoAdCallback.adLoaded();
        }
    }

    @Override
    public void adFailedToLoad(int i) {
        if (mInstreamVideoAdCallback != null) {
            mInstreamVideoAdCallback.adFailedToLoad(i);
        }
    }

    @Override
    public void adImpression(INativeAd iNativeAd) {
        if (this.mInstreamVideoAdCallback != null) {
            this.mInstreamVideoAdCallback.adImpression(iNativeAd);
        }
    }

    @Override
    public void adClicked(INativeAd iNativeAd) {
        if (this.mInstreamVideoAdCallback != null) {
            this.mInstreamVideoAdCallback.adClicked(iNativeAd);
        }
    }

    public void onResume() {
        if (this.mInstreamVideoAdManagerInternal != null) {
            this.mInstreamVideoAdManagerInternal.resume();
        }
    }

    @Override
    public void adDisliked(INativeAd iNativeAd, int i) {
        if (this.mInstreamVideoAdCallback != null) {
            this.mInstreamVideoAdCallback.adDisliked(iNativeAd, i);
        }
    }
}
