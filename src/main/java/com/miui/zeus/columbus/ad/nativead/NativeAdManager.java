/*
 * Loads native ads for a tag in a batch. loadAd asks for one ad, and loadAds asks for the size set
 * at construction, which is at least one. The executor task checks the network, posts a clear of
 * mNativeAds to the UI handler, requests the ads, then posts LoadAdsRunnable or
 * ManagerErrorRunnable to the same handler. isAdsLoaded, getRequestAdsSize and getAdsList read
 * mAdsLoaded and mNativeAds.
 */
package com.miui.zeus.columbus.ad.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.columbus.ad.enity.AdRequest;
import com.miui.zeus.columbus.ad.enity.NativeAdInfo;
import com.miui.zeus.columbus.common.GlobalHolder;
import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;
import com.miui.zeus.columbus.remote.RemoteManager;
import com.miui.zeus.columbus.remote.RemoteResult;
import com.miui.zeus.columbus.util.CollectionUtils2;
import com.miui.zeus.columbus.util.ExecutorUtils;
import com.miui.zeus.columbus.util.LogUtils;
import com.miui.zeus.columbus.util.NetworkUtils2;
import com.miui.zeus.columbus.util.RegionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类用于批量拉取原生广告
 */
public class NativeAdManager {
    private static final String TAG = "NativeAdManager";
    /**
     * This is both the minimum batch size and the count used by loadAd.
     */
    private static final int SINGLE_AD_SIZE = 1;

    final Context mContext;
    final String mTagId;
    /**
     * Never below one: an adSize of 0 or -3 becomes 1, while 5 stays 5. Only loadAds uses this
     * value.
     */
    private final int mRequestAdSize;
    AdManagerListener mListener;
    /**
     * The constructors size this list by mRequestAdSize only as an initial capacity; the list
     * starts empty.
     */
    List<NativeAd> mNativeAds;
    boolean mAdsLoaded = false;
    private String mExceptPackages;

    /**
     * A null context, or a tag id that is null or empty, throws IllegalArgumentException; the
     * context is stored as given.
     */
    public NativeAdManager(Context context, String tagId) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (TextUtils.isEmpty(tagId)) {
            throw new IllegalArgumentException("tagId can not be null");
        }
        this.mContext = context;
        this.mTagId = tagId;
        mRequestAdSize = SINGLE_AD_SIZE;
        mNativeAds = new ArrayList<>(mRequestAdSize);
    }

    public NativeAdManager(Context context, String tagId, int adSize) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (TextUtils.isEmpty(tagId)) {
            throw new IllegalArgumentException("tagId can not be null");
        }
        this.mContext = context;
        this.mTagId = tagId;
        // Math.max clamps the requested size up to one, as the field's example shows.
        mRequestAdSize = Math.max(SINGLE_AD_SIZE, adSize);
        mNativeAds = new ArrayList<>(mRequestAdSize);
    }

    public void setListener(AdManagerListener listener) {
        this.mListener = listener;
    }

    public void loadAd() {
        loadAd(null);
    }

    /**
     * 传入排除广告app的包名
     */
    public void loadAd(String exceptPackages) {
        // Always requests one ad, whatever size the manager was built with.
        loadAdWithAdSize(SINGLE_AD_SIZE, exceptPackages);
    }

    public void loadAds() {
        loadAds(null);
    }

    /**
     * 传入排除广告app的包名
     */
    public void loadAds(String exceptPackages) {
        // Requests the size fixed at construction.
        loadAdWithAdSize(mRequestAdSize, exceptPackages);
    }

    /**
     * Returns silently when the region disallows personalized ads. Unlike NativeAd, no ad switch
     * is checked before the network.
     */
    private void loadAdWithAdSize(final int size, String exceptPackages) {
        if (!RegionUtils.isPersonalizedAdAllowed(mContext)) {
            LogUtils.info(TAG, "requestAd failed->Personalized ad is disabled in eu region");
            return;
        }

        // Stored before the task is queued so buildAdRequest on the worker sees it; a later call
        // before the worker runs overwrites it.
        mExceptPackages = exceptPackages;
        ExecutorUtils.EXECUTOR
                .execute(new ThrowableCaughtRunnable(TAG, "load ads") {
                    @Override
                    public void execute() {
                        try {
                            if (!NetworkUtils2.isNetworkAccessible(mContext)) {
                                postAdErrorOnMainThread(NativeAdError.NETWORK_ERROR);
                                LogUtils.error(TAG, "Network is not accessible !");
                                return;
                            }

                            // Old ads are dropped before the request. A failed load leaves the
                            // list empty, and isAdsLoaded then reports false even though
                            // mAdsLoaded keeps its old value. The list is cleared on the main
                            // thread, which reads it, ahead of the results posted there.
                            GlobalHolder.getUIHandler().post(mNativeAds::clear);

                            NativeAdServer nativeAdServer = new NativeAdServer(RemoteManager.getHost());
                            final RemoteResult remoteResult = nativeAdServer.requestNativeAd(
                                    mContext, buildAdRequest(size));

                            // Any failure here is reported as SERVER_ERROR, without the server's
                            // own code, and only if a listener is set at this moment.
                            if (remoteResult == null || remoteResult.host == null) {
                                if (mListener != null) {
                                    postAdErrorOnMainThread(NativeAdError.SERVER_ERROR);
                                }
                                LogUtils.error(TAG, "No ad Response from server !");
                                return;
                            }

                            // A host of any other type makes the cast throw, which the catch turns
                            // into INTERNAL_ERROR.
                            NativeAdResponse response = (NativeAdResponse) remoteResult.host;
                            final List<NativeAdInfo> infos = response.getAdData();

                            // The ad infos are passed on unchecked and may be null or empty.
                            GlobalHolder.getUIHandler().post(
                                    new LoadAdsRunnable(NativeAdManager.this, TAG,
                                            "load ad", infos));
                        } catch (Exception e) {
                            // Exceptions from the network check, the request or the cast all
                            // become INTERNAL_ERROR.
                            postAdErrorOnMainThread(NativeAdError.INTERNAL_ERROR);
                            LogUtils.error(TAG, "connect exception:", e);
                        }
                    }
                });
    }

    /**
     * Both conditions are needed, because the list is cleared at the start of each load while the
     * flag is left alone.
     */
    public boolean isAdsLoaded() {
        return mAdsLoaded && !CollectionUtils2.isEmpty(mNativeAds);
    }

    /**
     * Counts the ads held now, not the configured request size, and returns 0 for an empty or null
     * list.
     */
    public int getRequestAdsSize() {
        if (CollectionUtils2.isEmpty(mNativeAds)) {
            return 0;
        }
        return mNativeAds.size();
    }

    public List<NativeAd> getAdsList() {
        // Returns the list object itself, so a later load clearing it also changes what earlier
        // callers hold.
        return mAdsLoaded ? mNativeAds : null;
    }

    /**
     * The count comes from each call, so loadAd and loadAds can share this builder with different
     * sizes.
     */
    final AdRequest buildAdRequest(int adCount) {
        AdRequest adRequest = new AdRequest();
        adRequest.tagId = mTagId;
        adRequest.adCount = adCount;
        adRequest.exceptPackages = mExceptPackages;
        return adRequest;
    }

    /**
     * Delivers the error through ManagerErrorRunnable on the UI handler, whatever thread calls it.
     */
    final void postAdErrorOnMainThread(NativeAdError error) {
        GlobalHolder.getUIHandler().post(
                new ManagerErrorRunnable(this, TAG, "post error", error));
    }
}
