/*
 * Base for per-network loaders that turns their results into listener callbacks. A subclass
 * receives loadNativeAd with an extras map, then reports through the notify methods. Loaded ads
 * are checked against a BlacklistConfig on ThreadHelper.EXECUTOR. The outcome is wrapped in a
 * CallBackRunnable and handed to ThreadHelper.post, and that runnable picks the listener method by
 * a string key. Because the listener is read only when the runnable runs, removing it first drops
 * callbacks that are still queued.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.log.Log2;
import com.xiaomi.ad.mediationconfig.internal.utils.ThrowableCaughtRunnable;
import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.utils.BlacklistConfig;
import com.xiaomi.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class NativeAdAdapter {
    /**
     * Carries one callback's payload across the ThreadHelper.post hop. Only the fields matching
     * its key are used, and an unrecognised key does nothing.
     */
    class CallBackRunnable implements Runnable {

        private String callbackKey;
        private INativeAd callbackAd;
        private List<INativeAd> callbackAds;
        private String errorCode;
        private String errorMessage;
        private String extraInfo;

        CallBackRunnable(String key, INativeAd ad, List<INativeAd> ads, String errorCode, String msg, String extraInfo) {
            this.callbackKey = key;
            this.callbackAd = ad;
            this.callbackAds = ads;
            this.errorCode = errorCode;
            this.errorMessage = msg;
            this.extraInfo = extraInfo;
        }

        @Override
        public void run() {
            // Checked at run time, not when the callback is queued, so removeAdapterListener
            // silently discards pending results.
            if (null == adapterListener) {
                return;
            }

            if ("key_load_ads".equals(callbackKey)) {
                adapterListener.onAdapterLoaded(callbackAds);
            } else if ("key_load_ad".equals(callbackKey)) {
                adapterListener.onAdapterLoaded(callbackAd);
            } else if ("key_failed".equals(callbackKey)) {
                // Failures always deliver the list field, which is null for the plain error-code
                // overloads and holds the removed ads for blocklist failures.
                adapterListener.onAdapterFailed(callbackAds, errorCode, errorMessage, extraInfo);
            }
        }
    }

    private NativeAdapterListener adapterListener;
    // 数据过滤
    private BlacklistConfig adFilter = new BlacklistConfig();

    public interface NativeAdapterListener {
        void onAdapterLoaded(List<INativeAd> nativeAds);

        void onAdapterLoaded(INativeAd nativeAd);

        void onAdapterFailed(List<INativeAd> nativeAdList, String errorcode, String errormessage, String adSourceTag);
    }

    /**
     * The map holds the load extras; extrasAreValid tests whether it carries a non-empty
     * "placementid".
     */
    public abstract void loadNativeAd(Context context, Map<String, Object> map);

    public abstract int getReportRes(String placementId);

    public abstract String getReportPkgName(String placementId);

    public abstract String getAdKeyType();

    public abstract long getDefaultCacheTime();

    public Const.AdType getAdType() {
        return Const.AdType.NATIVE;
    }

    public int getAdErrorCode(Object obj) {
        return 0;
    }

    public void handleOnResume() {

    }

    /**
     * Subclasses return 1 unless they override this.
     */
    public int getDefaultLoadNum() {
        return 1;
    }

    public void removeAdapterListener() {
        Log2.log("NativeAdAdapter", "removeAdapterListener");
        setNativeAdAdapterListener(null);
    }

    /**
     * Returns false when the map is null or lacks the key. A value that is not a String throws
     * ClassCastException inside the try, which also yields false. An empty placement string fails
     * as well.
     */
    protected boolean extrasAreValid(Map<String, Object> localExtras) {
        try {
            if (localExtras != null && localExtras.containsKey("placementid")) {
                String placeId = (String) localExtras.get("placementid");
                return !TextUtils.isEmpty(placeId);
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public void setNativeAdAdapterListener(NativeAdapterListener l) {
        this.adapterListener = l;
    }

    /**
     * A blocked single ad becomes a failure with code "10011", carrying a one-element list with
     * that ad and the last blocked word as the message.
     */
    public void notifyNativeAdLoaded(final INativeAd ad) {
        ThreadHelper.EXECUTOR.execute(new ThrowableCaughtRunnable("NativeAdAdapter", "notifyNativeAdLoaded") {
            @Override
            public void execute() {
                if (adFilter != null && adFilter.isAdBlocked(ad)) {
                    List<INativeAd> adList = new ArrayList<INativeAd>();
                    adList.add(ad);

                    notifyNativeAdFailed(adList, "10011", adFilter.getLastBlockedWord());
                } else {
                    dispatchCallback("key_load_ad", ad, null, "", null, null);
                }
            }
        });
    }

    /**
     * A null or empty list fails with "10002" before any filtering is done.
     */
    public void notifyNativeAdLoaded(final List<INativeAd> ads) {
        ThreadHelper.EXECUTOR.execute(new ThrowableCaughtRunnable("NativeAdAdapter", "notifyNativeAdLoaded.list") {
            @Override
            public void execute() {
                if (ads == null || ads.isEmpty()) {
                    notifyNativeAdFailed("10002");
                } else {
                    // filterAds removes rejected entries from the caller's own list in place, so
                    // ads now holds only the ads that passed.
                    List<INativeAd> filteredAds = filterAds(ads);

                    // ads is rechecked after filtering. If every entry was removed, the failure
                    // carries the removed ads; otherwise the shortened list is delivered. For
                    // example, three ads with one null give a success callback with two ads.
                    if (ads == null || ads.isEmpty()) {
                        notifyNativeAdFailed(filteredAds, "10011", adFilter.getLastBlockedWord());
                    } else {
                        dispatchCallback("key_load_ads", null, ads, "", null, null);
                    }
                }

            }
        });
    }

    public void notifyNativeAdFailed(String errCode) {
        dispatchCallback("key_failed", null, null, errCode, null, null);
    }

    protected void notifyNativeAdFailed(String errCode, String adSourceTag) {
        dispatchCallback("key_failed", null, null, errCode, null, adSourceTag);
    }

    protected void notifyNativeAdFailed(List<INativeAd> failedAds, String errCode, String errMessage) {
        dispatchCallback("key_failed", null, failedAds, errCode, errMessage, null);
    }

    /**
     * Every outcome passes through here, so the listener is always called from whatever thread
     * ThreadHelper.post runs on, never directly from the notify caller.
     */
    private void dispatchCallback(String key, INativeAd ad, List<INativeAd> ads, String errCode, String errMessage, String extraInfo) {
        ThreadHelper.post(new CallBackRunnable(key, ad, ads, errCode, errMessage, extraInfo));
    }

    // Removes null or blocked ads from the given list and returns the removed ones
    private List<INativeAd> filterAds(List<INativeAd> ads) {
        // The removed list can contain null, since null entries are collected along with blocked
        // ones.
        if (ads == null || ads.isEmpty()) {
            return null;
        }

        List<INativeAd> filteredAds = new ArrayList<INativeAd>();
        Iterator<INativeAd> ite = ads.iterator();
        while (ite.hasNext()) {
            INativeAd ad = ite.next();
            if (ad == null || (adFilter != null && adFilter.isAdBlocked(ad))) {
                filteredAds.add(ad);
                ite.remove();
            }
        }

        return filteredAds;
    }
}
