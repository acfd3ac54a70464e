/*
 * Public entry point for rewarded video ads. It hands loading, showing, readiness checks and
 * cleanup to a RewardedVideoAdManagerInternal that it creates. It also registers itself as that
 * object's listener, so load, impression, click and dislike events are passed on to the
 * developer's callback. Events that arrive before a callback is set are dropped. Before showAd,
 * check isReady, because showing does nothing when no ad has been loaded.
 */
package com.xiaomi.miglobaladsdk.rewardedvideoad;

import android.content.Context;

import com.xiaomi.miglobaladsdk.AdLoadParams;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

/**
 * Rewarded Video 承载广告视图并控制其生命周期的对象。
 */
public class RewardedVideoAdManager implements NativeAdManager.NativeAdManagerListener {
    /**
     * Null until setRewardedVideoAdCallback is called; getAdType and every forwarding method check
     * it before use.
     */
    private RewardedVideoAdCallback mRewardedVideoAdCallback;
    private RewardedVideoAdManagerInternal mRewardedVideoAdManagerInternal;

    /**
     * The constructor invoked by developer.
     *
     * @param context current context, user provided.
     * @param pid page ID.
     */
    public RewardedVideoAdManager(Context context, String pid) {
        // Registering this object as the listener is what routes the internal manager's events
        // into the forwarding methods below.
        mRewardedVideoAdManagerInternal = new RewardedVideoAdManagerInternal(context, pid);
        mRewardedVideoAdManagerInternal.setListener(this);
    }

    /**
     * 设置Rewarded Video广告回调函数
     *@param adListener 广告回调接口
     */
    public void setRewardedVideoAdCallback(RewardedVideoAdCallback adListener) {
        mRewardedVideoAdCallback = adListener;
        // Each call gives the internal manager a fresh AdLoadParams whose only field set here is
        // the callback, stored as the extra object.
        AdLoadParams adLoadParams = new AdLoadParams();
        adLoadParams.setExtraObject(adListener);
        mRewardedVideoAdManagerInternal.setAdLoadParams(adLoadParams);
    }

    /**
     * 请求广告
     */
    public void loadAd() {
        // False marks a normal request; preLoadAd passes true for a prefetch. Both reset the
        // internal choice of the best ad before requesting.
        mRewardedVideoAdManagerInternal.requestAd(false);
    }

     /**
     * 请求广告,预拉取
     */
    public void preLoadAd() {
         mRewardedVideoAdManagerInternal.requestAd(true);
    }

    /**
     * 获取广告类型
     */
    public String getAdType() {
        // Returns null when no callback is set, even if an ad is loaded. Otherwise it returns the
        // current ad's type name, or null if that ad is missing or expired.
        if (mRewardedVideoAdCallback == null) {
            return null;
        }
        return mRewardedVideoAdManagerInternal.isXoutActive();
    }

    /**
     * 展示Rewarded Video广告.
     */
    public void showAd() {
        // Registers the current ad for interaction with no view, and also stops later loads from
        // replacing it.
        mRewardedVideoAdManagerInternal.issueLoads();
    }

    /**
     * 销毁广告资源.
     */
    public void destroyAd() {
        mRewardedVideoAdManagerInternal.destroy();
    }

    /**
     * RewardedVideoAd对象是否已经准备好，返回false时广告不能播放
     *
     * @return true if Ad is ready to be shown.
     */
    public boolean isReady() {
        // True only while a current ad exists and has not expired.
        return mRewardedVideoAdManagerInternal.calcLoadSize();
    }

    @Override
    public void adLoaded() {
        // Dropped without notice when no callback is set; the other forwarding methods below do
        // the same.
        if (mRewardedVideoAdCallback != null) {
            mRewardedVideoAdCallback.adLoaded();
        }
    }

    @Override
    public void adFailedToLoad(int errorCode) {
        if (mRewardedVideoAdCallback != null) {
            mRewardedVideoAdCallback.adFailedToLoad(errorCode);
        }
    }

    @Override
    public void adImpression(INativeAd ad) {
        if (mRewardedVideoAdCallback != null) {
            mRewardedVideoAdCallback.adImpression(ad);
        }
    }

    @Override
    public void adClicked(INativeAd ad) {
        if (mRewardedVideoAdCallback != null) {
            mRewardedVideoAdCallback.adClicked(ad);
        }
    }

    @Override
    public void adDisliked(INativeAd ad, int selectIndex) {
        if (mRewardedVideoAdCallback != null) {
            mRewardedVideoAdCallback.adDisliked(ad, selectIndex);
        }
    }
}
