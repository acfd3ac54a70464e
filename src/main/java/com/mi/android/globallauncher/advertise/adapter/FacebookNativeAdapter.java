/*
 * Bridges the Facebook ads SDK into the ad SDK's NativeAdAdapter contract. loadNativeAd reads the
 * load config from the extras to choose between a NativeBannerAd and a full NativeAd. It then
 * checks the extras and builds a FacebookAd, which is both the ad object handed back and the SDK
 * listener. The SDK calls back into FacebookAd: a successful load copies the text fields and
 * reports the ad as loaded, an error reports a failure with the SDK's code, and impressions and
 * clicks are forwarded. Callers then bind views through the two-argument
 * registerViewForInteraction and release the ad with unregisterView.
 */
package com.mi.android.globallauncher.advertise.adapter;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.List;
import java.util.Map;

public class FacebookNativeAdapter extends NativeAdAdapter {
    /**
     * Set from the load config on each load; when the extras carry no config, it keeps the value
     * from the previous load.
     */
    private boolean mIsNativeBannerAd;
    private Context mContext;
    private Map<String, Object> mExtras;
    private static final String TAG = "FacebookNativeAdapter";
    String mPlacementId;

    public final int MAX_LOAD_ITEM = 3;

    @Override
    public void loadNativeAd(Context context, Map<String, Object> extras) {
        mContext = context;
        mExtras = extras;
        // The banner flag is read before validation, so it is updated even when the extras are
        // then rejected.
        if (mExtras.containsKey("load_config_adapter")) {
            LoadConfigBean loadConfigBean = (LoadConfigBean)mExtras.get("load_config_adapter");
            if (loadConfigBean != null) {
                mIsNativeBannerAd = loadConfigBean.isNativeBannerAd;
            }
        }
        // Invalid extras end the load with a failure report, and no SDK object is created.
        if (!extrasAreValid(mExtras)) {
            notifyNativeAdFailed("10009");
            return;
        }
        mPlacementId = (String) mExtras.get("placementid");
        try {
            FacebookAd facebookAd = new FacebookAd();
            com.miui.zeus.logger.Log2.warn(TAG, "Facebook placementId: " + mPlacementId + " ,IsNativeBannerAd: " + mIsNativeBannerAd);
            if (mIsNativeBannerAd) {
                facebookAd.nativeAd  = new NativeBannerAd(context, mPlacementId);
            } else {
                facebookAd.nativeAd = new com.facebook.ads.NativeAd(context, mPlacementId);
            }
            // The listener is attached before loadAd so that every SDK callback for this request
            // reaches the same wrapper.
            facebookAd.nativeAd.setAdListener(facebookAd);
            facebookAd.nativeAd.loadAd();
        } catch (Exception e) {
            notifyNativeAdFailed("facebook load error");
            com.miui.zeus.logger.Log2.info(TAG, "Load error", e);
        }
    }

    @Override
    public int getReportRes(String extendReportKey) {
        return 0;
    }

    @Override
    public String getReportPkgName(String extendReportKey) {
        return "fb";
    }

    @Override
    public String getAdKeyType() {
        return "fb";
    }

    @Override
    public long getDefaultCacheTime() {
        return 1800000L;
    }

    final class FacebookAd extends BaseNativeAd implements NativeAdListener {
        NativeAdBase nativeAd;

        public FacebookAd() {
        }

        @Override
        public final boolean registerViewForInteraction(View view) {
            // Only the list-taking overload can find the icon and media views, so this form is
            // refused outright.
            throw new RuntimeException("Facebook nativeAd must use registerViewForInteraction(View view, List<View> clickableViews)");
        }

        @Override
        public final boolean registerViewForInteraction(View view, List<View> clickableViews) {
            // Returns false without touching the ad when there is no root view or no clickable
            // view.
            if (view == null || clickableViews == null || clickableViews.size() == 0) {
                return false;
            } else {
                if (nativeAd != null) {
                    // Drops any earlier binding so the ad is never registered on two view trees at
                    // once.
                    nativeAd.unregisterView();
                }
                MediaView mediaView = null;
                AdIconView adIconView = null;
                // If several icon or media views are passed, the last one of each kind wins; a
                // kind that is absent stays null.
                for (View clickableView : clickableViews) {
                    if (clickableView instanceof AdIconView) {
                        adIconView = (AdIconView) clickableView;
                    } else if (clickableView instanceof MediaView) {
                        mediaView = (MediaView) clickableView;
                    }
                }
                // A full NativeAd takes both the media and icon views, while a banner ad takes
                // only the icon; any other ad type is left unbound but still reports true.
                if (nativeAd instanceof NativeAd) {
                    ((NativeAd) nativeAd).registerViewForInteraction(view, mediaView, adIconView, clickableViews);
                } else if (nativeAd instanceof NativeBannerAd) {
                    ((NativeBannerAd) nativeAd).registerViewForInteraction(view, adIconView, clickableViews);
                }
                return true;
            }
        }

        @Override
        public final void unregisterView() {
            // Destroys the ad after unbinding, so this wrapper cannot be shown again once
            // released.
            nativeAd.unregisterView();
            nativeAd.destroy();
        }

        @Override
        public final Object getAdObject() {
            return nativeAd;
        }

        @Override
        public final void onMediaDownloaded(Ad ad) {
            com.miui.zeus.logger.Log2.d(TAG, "Native ad finished downloading all assets.");
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            // Accepts only the callback for the ad this wrapper owns; any other ad is reported as
            // a load failure.
            if (nativeAd == null || nativeAd != ad) {
                FacebookNativeAdapter.this.notifyNativeAdFailed("response is null");
                return;
            } else {
                setTitle(nativeAd.getAdvertiserName());
                setAdBody(nativeAd.getAdBodyText());
                setAdCallToAction(nativeAd.getAdCallToAction());
                setAdSocialContext(nativeAd.getAdSocialContext());
                // A missing star rating is stored as 0.0.
                setAdStarRate(nativeAd.getAdStarRating() != null ? nativeAd.getAdStarRating().getValue() : 0.0);
                FacebookNativeAdapter.this.notifyNativeAdLoaded(this);
            }
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
            notifyNativeAdImpression(this);
        }

        @Override
        public final void onError(Ad ad, AdError adError) {
            com.miui.zeus.logger.Log2.warn(TAG, "FACEBOOK: errorCode:" + adError.getErrorMessage());
            FacebookNativeAdapter.this.notifyNativeAdFailed(String.valueOf(adError.getErrorCode()));
        }

        @Override
        public final void onAdClicked(Ad ad) {
            notifyNativeAdClick(this);
        }

        @Override
        public final String getAdTypeName() {
            return "fb";
        }
        @Override
        public final String getRawString(int rawType) {
            return "";
        }
    }
}
