/*
 * Loads a Columbus banner ad and hands it to the ad SDK as a BaseNativeAd whose view is later
 * placed into a container supplied by the caller. loadNativeAd checks the extras, the WebView
 * support flag and the requested banner sizes, and converts each BannerAdSize to a Columbus
 * AdSize. It then starts a BannerAd, whose BannerAdView reports back through the BannerAdListener
 * methods. A successful load notifies the adapter listener and then an optional BannerAdCallback,
 * held weakly, taken from the "extra_object" extra. The inner BannerAd shares the adapter fields
 * mBannerAdCallback and mContainerView, so registerViewForInteraction, unregisterView and
 * removeAdapterListener all work on the same container.
 */
package com.mi.android.globallauncher.advertise.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.columbus.ad.bannerad.AdSize;
import com.miui.zeus.columbus.ad.bannerad.BannerAdError;
import com.miui.zeus.columbus.ad.bannerad.BannerAdListener;
import com.miui.zeus.columbus.ad.bannerad.BannerAdView;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdCallback;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColumbusBannerAdapter extends NativeAdAdapter {
    private static final String TAG = "ColumbusBannerAdapter";
    private static final String WEBVIEW_PKG_NAME = "com.google.android.webview";
    private List<AdSize> mAdSizeList;
    private WeakReference<BannerAdCallback> mBannerAdCallback;
    private List<BannerAdSize> mBannerSizes;
    private ViewGroup mContainerView;
    private Context mContext;
    private String mPlacementId;
    /**
     * Reset to true at the start of every load; only a "support_webview" extra can change it.
     */
    private Boolean mIsWebViewSupported = true;

    @Override
    public void loadNativeAd(Context context, Map<String, Object> extras) {
        com.miui.zeus.logger.Log2.d(TAG, "load Mi banner");
        // mContext is set before validation because isAppInstalled needs it; it is replaced by the
        // application context further down.
        mContext = context;
        if (!extrasAreValid(extras)) {
            notifyNativeAdFailed("10009");
            return;
        }
        mIsWebViewSupported = true;
        // Without the key neither check runs. A false flag lets the load go on with WebView
        // banners disallowed. A true flag fails the load unless the WebView package is installed.
        if (extras.containsKey("support_webview")) {
            mIsWebViewSupported = (Boolean) extras.get("support_webview");
            if (!mIsWebViewSupported) {
                com.miui.zeus.logger.Log2.warn(TAG, "webview banner is not supported!");
            } else if (!isAppInstalled(WEBVIEW_PKG_NAME)) {
                notifyNativeAdFailed("webview is updating and is unavailable now");
                return;
            }
        }
        Object extraObject = extras.get("extra_object");
        // Held through a WeakReference so the adapter does not keep the callback alive. A missing
        // or non-callback extra leaves it null, and then no size callback is made on load.
        if (extraObject instanceof BannerAdCallback) {
            mBannerAdCallback = new WeakReference<>((BannerAdCallback) extraObject);
        } else {
            mBannerAdCallback = null;
        }
        mPlacementId = (String) extras.get("placementid");
        // mBannerSizes is an adapter field, so when the key is absent a list kept from an earlier
        // load on this adapter is used.
        if (extras.containsKey("banner_ad_sizes")) {
            mBannerSizes = (List) extras.get("banner_ad_sizes");
        }
        // A null or empty size list fails with "10009" before any banner view is created.
        if (mBannerSizes == null || mBannerSizes.isEmpty()) {
            com.miui.zeus.logger.Log2.warn(TAG, "MiAdSize cannot be null");
            notifyNativeAdFailed("10009");
            return;
        }
        mAdSizeList = new ArrayList<>();
        // Sizes keep their order; for example a list of 320x50 and 300x250 becomes two AdSize
        // entries with the same widths and heights.
        for (BannerAdSize bannerAdSize : mBannerSizes) {
            mAdSizeList.add(new AdSize(bannerAdSize.getWidth(), bannerAdSize.getHeight()));
        }
        mContext = getApplicationContext(mContext);
        // The BannerAd constructor registers itself as the view's event listener, so loadAd can be
        // called right after.
        BannerAd bannerAd = new BannerAd(mContext, mPlacementId, mAdSizeList, mIsWebViewSupported);
        com.miui.zeus.logger.Log2.info(TAG, "loadAd");
        bannerAd.bannerView.loadAd();
    }


    @Override
    public void removeAdapterListener() {
        // Detaches the adapter listener and empties and forgets any container the banner was
        // placed in; unlike unregisterView, this does not destroy the banner view.
        setNativeAdAdapterListener(null);
        if (mContainerView != null) {
            mContainerView.removeAllViews();
            mContainerView = null;
        }
    }


    private boolean isAppInstalled(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();
        boolean installed;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is the only way this method returns false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException unused) {
            installed = false;
        }
        return installed;
    }

 
    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
    public String getAdKeyType() {
        return "mib";
    }



    private Context getApplicationContext(Context context) {
        // Falls back to the given context when it is null or has no application context, so a null
        // input returns null.
        if (context == null || context.getApplicationContext() == null) {
            return context;
        }
        return context.getApplicationContext();
    }


    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
    public long getDefaultCacheTime() {
        // Same cache time as the Columbus native adapter.
        return 2400000;
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
    public String getReportPkgName(String str) {
        return "mib";
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
    public int getReportRes(String str) {
        return 0;
    }

    final class BannerAd extends BaseNativeAd implements BannerAdListener {
        BannerAdView bannerView;

        public BannerAd(Context context, String placementId, List<AdSize> adSizeList, boolean webViewAllowed) {
            com.miui.zeus.logger.Log2.warn(ColumbusBannerAdapter.TAG, "isSupported" + webViewAllowed);
            // The view is configured with placement, sizes, WebView permission and this listener
            // before loadNativeAd calls loadAd on it.
            bannerView = new BannerAdView(context);
            bannerView.setPlaceId(placementId);
            bannerView.setAdSizeList(adSizeList);
            bannerView.setWebViewAllowed(webViewAllowed);
            bannerView.setAdEventListener(this);
        }

        @Override
        public final void onAdLoaded(int width, int height) {
            com.miui.zeus.logger.Log2.info(TAG, "onAdLoaded width:" + width + "height:" + height);
            // Even after this callback, a view that does not report itself loaded is treated as a
            // failure with "response is null".
            if (!bannerView.isAdLoaded()) {
                ColumbusBannerAdapter.this.notifyNativeAdFailed("response is null");
                return;
            }
            com.miui.zeus.logger.Log2.d(TAG, "onAdLoaded");
            // The adapter listener is told first, then the banner callback. The callback is
            // skipped when none was given or its referent has been cleared.
            ColumbusBannerAdapter.this.notifyNativeAdLoaded(this);
            if (mBannerAdCallback != null) {
                BannerAdCallback ad = mBannerAdCallback.get();
                if (ad != null) {
                    ad.adLoaded(width, height);
                }
            }

        }

        @Override
        public final void onAdError(BannerAdError bannerAdError) {
            com.miui.zeus.logger.Log2.warn(TAG, "Zeus-Columbus error code:" + bannerAdError.getErrorCode() + ", Zeus-Columbus error msg:" + bannerAdError.getErrorMessage());
            ColumbusBannerAdapter.this.notifyNativeAdFailed(String.valueOf(bannerAdError.getErrorCode()));
        }

        @Override
        public final void onAdClicked() {
            notifyNativeAdClick(this);
        }

        @Override
        public final void onLoggingImpression() {
            notifyNativeAdImpression(this);
        }

        @Override // com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
        public final Object getAdObject() {
            return bannerView;
        }

        @Override // com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
        public final boolean registerViewForInteraction(View view) {
            // The field is cleared first, so a rejected view leaves no stale container for
            // unregisterView or removeAdapterListener to empty.
            mContainerView = null;
            if (view == null) {
                com.miui.zeus.logger.Log2.warn(ColumbusBannerAdapter.TAG, "Container is null!");
                return false;
            } else if (!(view instanceof ViewGroup)) {
                com.miui.zeus.logger.Log2.warn(ColumbusBannerAdapter.TAG, "Container is not ViewGroup!");
                return false;
            } else {
                mContainerView = (ViewGroup) view;
                if (mContainerView != null) {
                    // Existing children are removed before adding the banner, so the container
                    // ends up holding only this banner view.
                    mContainerView.removeAllViews();
                    mContainerView.addView(bannerView);
                }
                return true;
            }
        }

        @Override // com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
        public final void unregisterView() {
            if (mContainerView != null) {
                mContainerView.removeAllViews();
                mContainerView = null;
            }
            if (bannerView != null) {
                // After destroy the view is set to null, so getAdObject returns null from then on.
                bannerView.destroy();
                bannerView = null;
            }
        }

        @Override // com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
        public final String getAdTypeName() {
            // Matches the "mib" key used by the adapter's getAdKeyType and getReportPkgName.
            return "mib";
        }
    }
}
