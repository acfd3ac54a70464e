/*
 * Bridges the Columbus native ad SDK to the NativeAdAdapter contract. loadNativeAd checks the
 * extras, stores the context and placement id in shared fields, then picks a helper by requested
 * count. ColumbusNativeAd wraps one NativeAd and forwards its load, click and impression
 * callbacks. ColumbusAdsAdapter drives a NativeAdManager and wraps each loaded ad in a
 * ColumbusNativeAd. Results and failure codes go back through the adapter's notify methods.
 */
package com.xiaomi.miadsdkdemo.adsdk.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import com.miui.zeus.logger.Log2;
import com.miui.zeus.columbus.ad.nativead.AdListener;
import com.miui.zeus.columbus.ad.nativead.AdManagerListener;
import com.miui.zeus.columbus.ad.nativead.NativeAd;
import com.miui.zeus.columbus.ad.nativead.NativeAdError;
import com.miui.zeus.columbus.ad.nativead.NativeAdManager;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColumbusNativeAdapter extends NativeAdAdapter {

    private static final String TAG = "ColumbusNativeAdAdapter";
    /**
     * These three fields are set by loadNativeAd and read by both inner helpers, so a load must
     * begin before either helper builds an SDK object.
     */
    private String mPlacementId;
    private Map<String, Object> mExtras;
    private Context mContext;

    public ColumbusNativeAdapter() {
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> mExtras) {
        mContext = context;
        this.mExtras = mExtras;
        if (!extrasAreValid(this.mExtras)) {
            notifyNativeAdFailed("10009");
            return;
        }
        mPlacementId = (String) this.mExtras.get("placementid");

        // Defaults to one ad. A load_size that is not an Integer, such as the String "3", or a
        // null value makes the cast or unboxing throw; the exception is ignored and size stays 1.
        int size = 1;
        if (this.mExtras.containsKey("load_size")) {
            try {
                size = (Integer) this.mExtras.get("load_size");
            } catch (Exception e) {
            }
        }

        try {
            // For example, load_size 3 takes the manager path, while 1, 0 or a negative value
            // takes the single-ad path.
            if (size > 1) {
                ColumbusAdsAdapter adsAdapter = new ColumbusAdsAdapter();
                adsAdapter.loadNativeAd(size);
            } else {
                ColumbusNativeAd columbusNativeAd = new ColumbusNativeAd();
                columbusNativeAd.loadAd();
            }
        } catch (Exception e) {
            // Only exceptions thrown while creating or starting the load end up here; later SDK
            // errors arrive through the helpers' onAdError callbacks.
            notifyNativeAdFailed("Zeus-Columbus load error");
            Log2.error(TAG, "Load error", e);
        }
    }

    @Override
    public String getAdKeyType() {
        return "mi";
    }

    @Override
    public String getReportPkgName(String adKey) {
        return "mi";
    }

    @Override
    public int getReportRes(String adKey) {
        return 0;
    }

    @Override
    public long getDefaultCacheTime() {
        // 40 minutes is 40 × 60,000 = 2,400,000 ms.
        return 40 * DateUtils.MINUTE_IN_MILLIS;
    }

    /**
     * Exposes one SDK NativeAd as a BaseNativeAd. It is either built empty and then loaded with
     * loadAd, or built from an ad the manager has already loaded.
     */
    class ColumbusNativeAd extends BaseNativeAd implements AdListener {

        private NativeAd mNativeAd;

        public ColumbusNativeAd() {

        }

        /**
         * The listener is attached and the fields are copied only for an ad that is already
         * loaded; otherwise the wrapper keeps the ad but its display fields stay unset.
         */
        public ColumbusNativeAd(NativeAd nativeAd) {
            mNativeAd = nativeAd;
            if (mNativeAd != null && mNativeAd.isAdLoaded()) {
                mNativeAd.setAdEventListener(this);
                updateData(nativeAd);
            }
        }

        public void loadAd() {
            Log2.warn(TAG, "Zeus-Columbus: mPlacementId:" + ColumbusNativeAdapter.this.mPlacementId);
            mNativeAd = new NativeAd(ColumbusNativeAdapter.this.mContext, ColumbusNativeAdapter.this.mPlacementId);
            mNativeAd.setAdEventListener(this);
            mNativeAd.loadAd();
        }

        @Override
        public void onAdLoaded(NativeAd ad) {
            // The callback is accepted only for the ad this wrapper created, and only if that ad
            // reports itself loaded; anything else is reported as a failure.
            if (!mNativeAd.equals(ad) || !mNativeAd.isAdLoaded()) {
                ColumbusNativeAdapter.this.notifyNativeAdFailed("response is null");
                return;
            }

            Log2.debug(TAG, "onAdLoaded");
            updateData(ad);
            ColumbusNativeAdapter.this.notifyNativeAdLoaded(this);
        }

        /**
         * Copies title, package, body, image URLs, call to action, sponsor text and rating into
         * the base class, so callers can read them without touching the SDK object.
         */
        private void updateData(NativeAd ad) {
            setTitle(ad.getAdTitle());
            setPackageName(ad.getDownloadPackageName());
            setAdBody(ad.getAdBody());
            setAdCoverImageUrl(ad.getAdCoverImageUrl());
            setAdIconUrl(ad.getAdIconUrl());
            setAdCallToAction(ad.getAdCallToAction());
            setAdSocialContext(ad.getSponsored()); //赞助商广告
            setAdStarRate(ad.getAdStarRating());
        }

        @Override
        public void onAdError(NativeAdError complianceError) {
            Log2.warn(TAG, "Zeus-Columbus error code:" + complianceError.getErrorCode()
                + ", Zeus-Columbus error msg:" + complianceError.getErrorMessage());
            ColumbusNativeAdapter.this.notifyNativeAdFailed(String.valueOf(complianceError.getErrorCode()));
        }

        @Override
        public void onAdClicked(NativeAd ad) {
            notifyNativeAdClick(this);
        }

        @Override
        public void onLoggingImpression(NativeAd ad) {
            notifyNativeAdImpression(this);
        }

        @Override
        public Object getAdObject() {
            return mNativeAd;
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // With no view, nothing is registered and false tells the caller that interaction
            // tracking is off.
            if (view == null) {
                return false;
            } else {
                mNativeAd.registerViewForInteraction(view);
            }
            return true;
        }

        @Override
        public boolean registerViewForInteraction(View mainView, List<View> clickableViews) {
            boolean res = false;
            // Registration needs a main view and at least one clickable view; otherwise it returns
            // false without calling the SDK.
            if (mainView != null && clickableViews != null && clickableViews.size() != 0) {
                mNativeAd.registerViewForInteraction(mainView, clickableViews);
                res = true;
            }
            return res;
        }

        @Override
        public void unregisterView() {
            // mNativeAd must already be set, by loadAd or by the constructor that takes an ad.
            mNativeAd.unregisterView();
        }

        @Override
        public String getAdTypeName() {
            return "mi";
        }
    }

    public class ColumbusAdsAdapter implements AdManagerListener {
        private NativeAdManager mNativeAdsMgr;

        public void loadNativeAd(int size) {
            Log2.info(TAG, "loadNativeAd: " + size);
            mNativeAdsMgr = new NativeAdManager(mContext, mPlacementId, size);
            mNativeAdsMgr.setListener(this);
            mNativeAdsMgr.loadAds();
        }

        @Override
        public void onAdsLoaded() {
            // Walks the first getRequestAdsSize entries of the manager's list and keeps only
            // non-null, loaded ads. For example, a request for 3 with one unloaded ad yields 2
            // wrappers.
            int requestCount = mNativeAdsMgr.getRequestAdsSize();
            List resultPool = new ArrayList<>();
            if (mNativeAdsMgr.getAdsList() != null) {
                for (int i = 0; i < requestCount; i++) {
                    NativeAd ad = mNativeAdsMgr.getAdsList().get(i);
                    BaseNativeAd infoEntry;
                    if (ad != null && ad.isAdLoaded()) {
                        ColumbusNativeAd columbusNativeAd = new ColumbusNativeAd(ad);
                        infoEntry = columbusNativeAd;
                        resultPool.add(infoEntry);
                    }
                }
            }
            Log2.info(TAG, "ResultPool: " + resultPool.size());
            // An empty pool, including one from a null list, is reported as failure code 10002
            // rather than as an empty success.
            if (resultPool.isEmpty()) {
                notifyNativeAdFailed("10002");
            } else {
                notifyNativeAdLoaded(resultPool);
            }
        }

        @Override
        public void onAdError(NativeAdError complianceError) {
            // Manager-level errors fail the whole batch with the SDK's numeric code, passed on as
            // a string.
            Log2.warn(TAG, "Columbus NativeAdManager error code:" + complianceError.getErrorCode());
            notifyNativeAdFailed(String.valueOf(complianceError.getErrorCode()));
        }
    }
}
