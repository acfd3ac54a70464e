/*
 * Loads Columbus native ads, one at a time or as a batch, and reports them to the ad SDK as
 * BaseNativeAd objects. loadNativeAd reads the placement id and an optional "load_size". A size
 * above 1 goes through a NativeAdManager, whose NativeAdManagerListener wraps each loaded ad in a
 * ColumbusNativeAd and reports the list. Any other size creates a single NativeAd with a
 * ColumbusNativeAd as its listener. ColumbusNativeAd copies title, package, body, images,
 * call-to-action, sponsor text, rating and bidding weights from the Columbus ad, and forwards
 * clicks, impressions and view registration to that ad. An exception thrown while starting a load
 * is reported as a failure.
 */
package com.mi.android.globallauncher.advertise.adapter;

import android.content.Context;
import android.view.View;

import com.miui.zeus.columbus.ad.nativead.AdListener;
import com.miui.zeus.columbus.ad.nativead.AdManagerListener;
import com.miui.zeus.columbus.ad.nativead.NativeAd;
import com.miui.zeus.columbus.ad.nativead.NativeAdError;
import com.miui.zeus.columbus.ad.nativead.NativeAdManager;
import com.miui.zeus.columbus.common.DspWeightConfig;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumbusNativeAdapter extends NativeAdAdapter {
    private static final String TAG = "ColumbusNativeAdAdapter";
    private Context mContext;
    private Map<String, Object> mExtras;
    private String mPlacementId;

    @Override
    public void loadNativeAd(Context context, Map<String, Object> extras) {
        // Context and extras are stored on the adapter before validation; the later reads go
        // through mExtras.
        this.mContext = context;
        this.mExtras = extras;
        if (!extrasAreValid(extras)) {
            notifyNativeAdFailed("10009");
            return;
        }
        this.mPlacementId = (String) this.mExtras.get("placementid");
        // Defaults to 1. A null or non-Integer "load_size" value also leaves 1, because the cast
        // or unboxing exception is caught and ignored.
        int loadSize = 1;
        if (this.mExtras.containsKey("load_size")) {
            try {
                loadSize = ((Integer) this.mExtras.get("load_size")).intValue();
            } catch (Exception unused) {
            }
        }
        try {
            // Only sizes above 1 use the batch path; for example 3 requests three ads from the
            // manager, while 1, 0 or a negative value loads a single ad.
            if (loadSize > 1) {
                NativeAdManagerListener nativeAdManagerListener = new NativeAdManagerListener();
                com.miui.zeus.logger.Log2.info(TAG, "loadNativeAd: " + loadSize);
                // The listener keeps the manager so onAdsLoaded can read the requested count and
                // the loaded list from it.
                nativeAdManagerListener.adManager = new NativeAdManager(ColumbusNativeAdapter.this.mContext, ColumbusNativeAdapter.this.mPlacementId, loadSize);
                nativeAdManagerListener.adManager.setListener(nativeAdManagerListener);
                nativeAdManagerListener.adManager.loadAds();
                return;
            }
            // The no-arg constructor is used here, so nativeAd is assigned and the listener set
            // before loadAd. This lets onAdLoaded compare the callback's ad with its own.
            ColumbusNativeAd columbusNativeAd = new ColumbusNativeAd();
            com.miui.zeus.logger.Log2.warn(TAG, "Zeus-Columbus: mPlacementId:" + ColumbusNativeAdapter.this.mPlacementId);
            columbusNativeAd.nativeAd = new NativeAd(ColumbusNativeAdapter.this.mContext, ColumbusNativeAdapter.this.mPlacementId);
            columbusNativeAd.nativeAd.setAdEventListener(columbusNativeAd);
            columbusNativeAd.nativeAd.loadAd();
        } catch (Exception e) {
            notifyNativeAdFailed("Zeus-Columbus load error");
            com.miui.zeus.logger.Log2.info(TAG, "Load error", e);
        }
    }


    final class ColumbusNativeAd extends BaseNativeAd implements AdListener {
        NativeAd nativeAd;

        /**
         * Leaves nativeAd null; it must be assigned before any other method runs, since they all
         * dereference it.
         */
        public ColumbusNativeAd() {
        }

        /**
         * Used by the batch path. Binding and listening happen only for an ad that already reports
         * itself loaded; otherwise the fields stay empty.
         */
        public ColumbusNativeAd(NativeAd ad) {
            this.nativeAd = ad;
            if (this.nativeAd != null && this.nativeAd.isAdLoaded()) {
                this.nativeAd.setAdEventListener(this);
                bindNativeAd(ad);
            }
        }

        @Override // com.miui.zeus.columbus.ad.nativead.AdListener
        public final void onAdLoaded(NativeAd ad) {
            // The callback is rejected unless it concerns this object's own ad and that ad reports
            // itself loaded.
            if (!this.nativeAd.equals(ad) || !this.nativeAd.isAdLoaded()) {
                ColumbusNativeAdapter.this.notifyNativeAdFailed("response is null");
                return;
            }
            com.miui.zeus.logger.Log2.d(ColumbusNativeAdapter.TAG, "onAdLoaded");
            bindNativeAd(ad);
            ColumbusNativeAdapter.this.notifyNativeAdLoaded(this);
        }

        private void bindNativeAd(NativeAd ad) {
            setTitle(ad.getAdTitle());
            setPackageName(ad.getDownloadPackageName());
            setAdBody(ad.getAdBody());
            setAdCoverImageUrl(ad.getAdCoverImageUrl());
            setAdIconUrl(ad.getAdIconUrl());
            setAdCallToAction(ad.getAdCallToAction());
            setAdSocialContext(ad.getSponsored());
            setAdStarRate(ad.getAdStarRating());
            setAdWeight(ad.getWeight());
            // Maps each DSP name to its weight; a later entry with the same DSP overwrites an
            // earlier one.
            HashMap dspWeightMap = new HashMap();
            List<DspWeightConfig> dspWeight = ad.getDspWeight();
            if (dspWeight == null || dspWeight.size() <= 0) {
                com.miui.zeus.logger.Log2.d(ColumbusNativeAdapter.TAG, "Bidding->dspweight error");
            } else {
                for (int i = 0; i < dspWeight.size(); i++) {
                    dspWeightMap.put(dspWeight.get(i).getDsp(), dspWeight.get(i).getWeight());
                    com.miui.zeus.logger.Log2.d(ColumbusNativeAdapter.TAG, "Bidding->dsp==" + dspWeight.get(i).getDsp() + "&weight=" + dspWeight.get(i).getWeight());
                }
            }
            com.miui.zeus.logger.Log2.d(ColumbusNativeAdapter.TAG, "Bidding->mi getWeight" + ad.getWeight());
            // Set even when the DSP list was null or empty, in which case the map is empty.
            setDspWeight(dspWeightMap);
        }

        @Override // com.miui.zeus.columbus.ad.nativead.AdListener
        public void onAdError(NativeAdError nativeAdError) {
            com.miui.zeus.logger.Log2.warn(ColumbusNativeAdapter.TAG, "Zeus-Columbus error code:" + nativeAdError.getErrorCode() + ", Zeus-Columbus error msg:" + nativeAdError.getErrorMessage());
            ColumbusNativeAdapter.this.notifyNativeAdFailed(String.valueOf(nativeAdError.getErrorCode()));
        }

        @Override // com.miui.zeus.columbus.ad.nativead.AdListener
        public void onAdClicked(NativeAd ad) {
            notifyNativeAdClick(this);
        }

        @Override // com.miui.zeus.columbus.ad.nativead.AdListener
        public void onLoggingImpression(NativeAd ad) {
            notifyNativeAdImpression(this);
        }

        @Override // com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
        public final Object getAdObject() {
            return this.nativeAd;
        }

        @Override // com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
        public final boolean registerViewForInteraction(View view) {
            if (view == null) {
                // A null view returns false without touching nativeAd.
                return false;
            }
            this.nativeAd.registerViewForInteraction(view);
            return true;
        }

        @Override // com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
        public final boolean registerViewForInteraction(View view, List<View> list) {
            // Requires a non-null root view and a non-empty list of views; otherwise it returns
            // false and registers nothing.
            if (view == null || list == null || list.size() == 0) {
                return false;
            }
            this.nativeAd.registerViewForInteraction(view, list);
            return true;
        }

        @Override // com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
        public final void unregisterView() {
            // Relies on nativeAd having been assigned, as with the other forwarding methods.
            this.nativeAd.unregisterView();
        }

        @Override // com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
        public final String getAdTypeName() {
            return "mi";
        }
    }

    public final class NativeAdManagerListener implements AdManagerListener {
        NativeAdManager adManager;

        @Override // com.miui.zeus.columbus.ad.nativead.AdManagerListener
        public final void onAdsLoaded() {
            // The loop runs requestAdsSize times over the manager's list and keeps only non-null,
            // loaded ads. For example, 3 requested with 2 loaded reports a list of two.
            int requestAdsSize = this.adManager.getRequestAdsSize();
            ArrayList loadedAds = new ArrayList();
            if (this.adManager.getAdsList() != null) {
                for (int i = 0; i < requestAdsSize; i++) {
                    NativeAd nativeAd = this.adManager.getAdsList().get(i);
                    if (nativeAd != null && nativeAd.isAdLoaded()) {
                        loadedAds.add(new ColumbusNativeAd(nativeAd));
                    }
                }
            }
            com.miui.zeus.logger.Log2.info(ColumbusNativeAdapter.TAG, "ResultPool: " + loadedAds.size());
            if (loadedAds.isEmpty()) {
                // No usable ad in the batch is reported with code "10002".
                ColumbusNativeAdapter.this.notifyNativeAdFailed("10002");
            } else {
                // The whole batch goes out in one call using the list form of
                // notifyNativeAdLoaded.
                ColumbusNativeAdapter.this.notifyNativeAdLoaded(loadedAds);
            }
        }

        @Override // com.miui.zeus.columbus.ad.nativead.AdManagerListener
        public final void onAdError(NativeAdError nativeAdError) {
            com.miui.zeus.logger.Log2.warn(ColumbusNativeAdapter.TAG, "Columbus NativeAdManager error code:" + nativeAdError.getErrorCode());
            // A manager-level error fails the whole batch with the Columbus error code as a
            // string.
            ColumbusNativeAdapter.this.notifyNativeAdFailed(String.valueOf(nativeAdError.getErrorCode()));
        }
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
    public String getAdKeyType() {
        return "mi";
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
    public int getReportRes(String placementId) {
        return 0;
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
    public String getReportPkgName(String placementId) {
        return "mi";
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
    public long getDefaultCacheTime() {
        // Same cache time as the Columbus banner adapter.
        return 2400000;
    }
}
