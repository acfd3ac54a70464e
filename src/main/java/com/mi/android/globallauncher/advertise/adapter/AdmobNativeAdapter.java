/*
 * Loads one AdMob unified native ad and reports the result through the NativeAdAdapter notify
 * methods. loadNativeAd checks the extras and wraps them in an AdmobNativeAd, which also listens
 * for the loaded ad. It then reads the placement id and an optional load config and starts an
 * AdLoader with muted video and the chosen AdChoices corner. When AdMob delivers the ad, the inner
 * class copies headline, body, first image, icon and call-to-action into its BaseNativeAd fields
 * and keeps the UnifiedNativeAd. An anonymous AdListener forwards load failures, impressions and
 * opens.
 */
package com.mi.android.globallauncher.advertise.adapter;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.List;
import java.util.Map;

public class AdmobNativeAdapter extends NativeAdAdapter {
    private static final String TAG = "AdmobNativeAdapter";

    @Override
    public void loadNativeAd(Context context, Map<String, Object> map) {
        // Invalid extras end the load at once with failure code "10009", before any AdMob object
        // is built.
        if (!extrasAreValid(map)) {
            notifyNativeAdFailed("10009");
            return;
        }
        AdmobNativeAd admobNativeAd = new AdmobNativeAd(context, map);
        // The "placementid" extra is passed to AdLoader.Builder below as the AdMob ad unit id.
        String str = (String) admobNativeAd.extras.get("placementid");
        com.miui.zeus.logger.Log2.warn(TAG, "ADMOB: mUnitId:" + str);
        // The load config is read only when its key is present; without it the default AdChoices
        // placement below stays in force.
        LoadConfigBean loadConfigBean = admobNativeAd.extras.containsKey("load_config_adapter") ? (LoadConfigBean) admobNativeAd.extras.get("load_config_adapter") : null;
        // Map the configured AdChoices corner to the AdMob placement value
        int i = 1;
        // The placement starts at 1 and keeps that value for a null config, for
        // ADCHOICES_TOP_RIGHT and for any unmatched value. For example ADCHOICES_BOTTOM_LEFT gives
        // 3, ADCHOICES_BOTTOM_RIGHT gives 2 and ADCHOICES_TOP_LEFT gives 0, the numbering AdMob's
        // NativeAdOptions uses for the four corners.
        if (loadConfigBean != null) {
            if (loadConfigBean.positionAB == LoadConfigBean.NativeAdOptions.ADCHOICES_TOP_LEFT) {
                i = 0;
            } else if (loadConfigBean.positionAB != LoadConfigBean.NativeAdOptions.ADCHOICES_TOP_RIGHT) {
                if (loadConfigBean.positionAB == LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_LEFT) {
                    i = 3;
                } else if (loadConfigBean.positionAB == LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_RIGHT) {
                    i = 2;
                }
            }
        }
        // The AdmobNativeAd is the unified-ad listener, so success is reported from its
        // onUnifiedNativeAdLoaded, while this anonymous listener handles failure, impression and
        // open events. The loader uses the application context captured in the AdmobNativeAd
        // constructor and a default AdRequest.
        new AdLoader.Builder(admobNativeAd.appContext, str).forUnifiedNativeAd(admobNativeAd).withAdListener(new AdListener() {

            @Override // com.google.android.gms.ads.AdListener
            public final void onAdFailedToLoad(int i) {
                com.miui.zeus.logger.Log2.warn(AdmobNativeAdapter.TAG, "ADMOB: errorCode:" + i);
                // AdMob's integer error code is passed on as its decimal string, for example 3
                // becomes "3".
                AdmobNativeAdapter.this.notifyNativeAdFailed(String.valueOf(i));
            }

            @Override // com.google.android.gms.ads.AdListener
            public final void onAdImpression() {
                admobNativeAd.notifyNativeAdImpression(admobNativeAd);
            }

            @Override // com.google.android.gms.ads.AdListener
            public final void onAdOpened() {
                // An opened ad is reported to the SDK as a click.
                admobNativeAd.notifyNativeAdClick(admobNativeAd);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).setAdChoicesPlacement(i).build()).build().loadAd(new AdRequest.Builder().build());
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
    public String getAdKeyType() {
        // The same "ab" key is returned by getReportPkgName and getAdTypeName.
        return "ab";
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
    public int getReportRes(String str) {
        return 0;
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
    public String getReportPkgName(String str) {
        return "ab";
    }

    /**
     * Both the load listener for AdmobNativeAd and the object handed to notifyNativeAdLoaded.
     * extras is the map loadNativeAd reads the placement id and load config from.
     */
    final class AdmobNativeAd extends BaseNativeAd implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
        Context appContext;
        Map<String, Object> extras;
        private UnifiedNativeAd unifiedAd;

        @Override // com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
        public final boolean registerViewForInteraction(View view) {
            // Reports success without attaching anything to the given view.
            return true;
        }

        @Override // com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
        public final void unregisterView() {
            UnifiedNativeAd unifiedNativeAd = this.unifiedAd;
            // unifiedAd is set only once the ad has loaded, so before that this call does nothing.
            if (unifiedNativeAd != null) {
                unifiedNativeAd.destroy();
            }
        }

        @Override // com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
        public final Object getAdObject() {
            return this.unifiedAd;
        }

        public AdmobNativeAd(Context context, Map<String, Object> map) {
            // The application context is kept rather than the caller's context, so the loader
            // started from this object is not tied to a shorter-lived context.
            this.appContext = context.getApplicationContext();
            this.extras = map;
        }

        @Override // com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener
        public final void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            setTitle(unifiedNativeAd.getHeadline());
            setAdBody(unifiedNativeAd.getBody());
            List<NativeAd.Image> images = unifiedNativeAd.getImages();
            // Only the first image becomes the cover. A null or empty list, a null image or a null
            // URI leaves the cover URL unset, and the same checks guard the icon below.
            if (!(images == null || images.isEmpty())) {
                NativeAd.Image image = images.get(0);
                if (!(image == null || image.getUri() == null)) {
                    setAdCoverImageUrl(image.getUri().toString());
                }
            }
            NativeAd.Image icon = unifiedNativeAd.getIcon();
            if (!(icon == null || icon.getUri() == null)) {
                setAdIconUrl(icon.getUri().toString());
            }
            setAdCallToAction(unifiedNativeAd.getCallToAction());
            // The ad is stored before listeners are notified, so getAdObject and unregisterView
            // already see it when notifyNativeAdLoaded runs.
            this.unifiedAd = unifiedNativeAd;
            AdmobNativeAdapter.this.notifyNativeAdLoaded(this);
        }

        @Override // com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
        public final String getAdTypeName() {
            return "ab";
        }
    }

    @Override // com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
    public long getDefaultCacheTime() {
        // Cache time for AdMob ads, longer than the 2400000 returned by the Columbus adapters.
        return 3600000;
    }
}
