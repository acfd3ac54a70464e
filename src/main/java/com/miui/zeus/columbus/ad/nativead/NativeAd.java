/*
 * Loads a single native ad for a tag id on a background executor and delivers the outcome on the
 * UI handler, through LoadAdRunnable on success or PostErrorRunnable on error. Before the request
 * it checks region consent, the ad switch and the network. Until setLoadedAdInfo marks the ad
 * loaded, the getters return defaults instead of ad fields. registerViewForInteraction installs
 * click and touch listeners and schedules a delayed impression check, and tryImpression reports
 * the view impression only once per instance. Both clicks and impressions end in doTrack, which
 * builds an analytics action carrying the monitor URLs and fixed parameters.
 */
package com.miui.zeus.columbus.ad.nativead;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewTreeObserver;

import com.miui.msa.internal.adjump.AdInfoBean;
import com.miui.msa.internal.adjump.AdJumpHandlerUtils;
import com.miui.zeus.columbus.ad.enity.AdRequest;
import com.miui.zeus.columbus.ad.enity.ClickAreaInfo;
import com.miui.zeus.columbus.ad.enity.NativeAdInfo;
import com.miui.zeus.columbus.common.AdSwitchUtils;
import com.miui.zeus.columbus.common.DspWeightConfig;
import com.miui.zeus.columbus.common.GlobalHolder;
import com.miui.zeus.columbus.common.SdkConfig;
import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;
import com.miui.zeus.columbus.remote.RemoteManager;
import com.miui.zeus.columbus.remote.RemoteResult;
import com.miui.zeus.columbus.util.ImpressionConfig;
import com.miui.zeus.columbus.util.AppUtils;
import com.miui.zeus.columbus.util.CollectionUtils2;
import com.miui.zeus.columbus.util.ExecutorUtils;
import com.miui.zeus.columbus.util.LogUtils;
import com.miui.zeus.columbus.util.NetworkUtils2;
import com.miui.zeus.columbus.util.RegionUtils;
import com.miui.zeus.columbus.util.AnalyticsUtils;
import com.miui.zeus.columbus.util.ViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;

import java.util.List;

public class NativeAd implements INativeAd {

    private static final String TAG = "NativeAd";
    /**
     * Every request built by buildAdRequest asks for exactly one ad.
     */
    private static final int SINGLE_AD_SIZE = 1;
    /**
     * Holds whatever AppUtils.getAppContext returns for the caller's context; it is used for
     * system services, network checks and tracking.
     */
    final Context mContext;
    /**
     * Set together with mAdLoaded in setLoadedAdInfo; the public getters read it only after
     * isAdLoaded passes.
     */
    NativeAdInfo mNativeAdInfo;
    AdListener mAdListener;
    private String mTagId;
    /**
     * Non-null while an impression check is scheduled or has run, so startImpressionMonitor never
     * schedules a second one; unregisterView resets it to null.
     */
    private ImpressionRunnable mImpressionRunnable;
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;
    boolean mAdLoaded;
    /**
     * Once true, both tryImpression and startImpressionMonitor return early, which keeps the
     * impression callback and VIEW track to one per instance.
     */
    boolean mImpressioned;
    /**
     * Written by loadAd on the caller's thread and read by buildAdRequest on the worker; a null
     * argument is copied into the request as is.
     */
    private String mExceptPackages;


    //真实安装预装应用
    private static final int IS_PRE_INSTALL = 1;
    //未真实安装预装应用，包含未安装+普通安装
    private static final int NOT_PRE_INSTALL = 0;

    /**
     * A null context or tag id throws IllegalArgumentException; unlike NativeAdManager, an empty
     * tag id is accepted.
     */
    public NativeAd(Context context, String tagId) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (tagId == null) {
            throw new IllegalArgumentException("tagId can not be null");
        }
        this.mContext = AppUtils.getAppContext(context);
        mTagId = tagId;
    }

    @Override
    public void loadAd() {
        loadAd(null);
    }

    /**
     * 传入排除广告app的包名
     */
    public void loadAd(String exceptPackages) {
        // Returns without posting any error, so no listener callback follows a load refused for
        // region reasons.
        if (!RegionUtils.isPersonalizedAdAllowed(mContext)) {
            LogUtils.info(TAG, "requestAd failed->Personalized ad is disabled in eu region");
            return;
        }

        // Stored before the task is queued so that buildAdRequest on the worker sees it; a second
        // loadAd before the first task runs overwrites it.
        mExceptPackages = exceptPackages;
        ExecutorUtils.EXECUTOR
                .execute(new ThrowableCaughtRunnable(TAG, "load ad") {
                    @Override
                    public void execute() {
                        try {
                            //refresh new switch
                            if (AdSwitchUtils.expired()) {
                                LogUtils.debug(TAG, "AdSwitch expired: new query from remote");
                                AdSwitchUtils.queryIsAdSwitchOFF(mContext);
                            }
                            /* Check the switch status*/
                            if (AdSwitchUtils.getIsAdSwitchOff()) {
                                postAdErrorOnMainThread(NativeAdError.USERS_CLOSE);
                                LogUtils.error(TAG, "Ad are shut down by users");
                                return;
                            }

                            if (!NetworkUtils2.isNetworkAccessible(mContext)) {
                                postAdErrorOnMainThread(NativeAdError.NETWORK_ERROR);
                                LogUtils.error(TAG, "Network is not accessible !");
                                return;
                            }

                            // The request blocks this worker thread; only its outcome is handed to
                            // the UI handler.
                            NativeAdServer nativeAdServer = new NativeAdServer(RemoteManager.getHost());
                            final RemoteResult remoteResult = nativeAdServer.requestNativeAd(
                                    mContext, buildAdRequest());
                            LogUtils.info(TAG, "request ad");

                            // A missing result and a result without a host both count as failure.
                            // The server's own code and message are forwarded when present,
                            // otherwise SERVER_ERROR is sent, and either is posted only if a
                            // listener is set at this moment.
                            if (remoteResult == null || remoteResult.host == null) {
                                if (mAdListener != null) {
                                    if (remoteResult != null && remoteResult.error != null) {
                                        postAdErrorOnMainThread(new NativeAdError(remoteResult.error.getErrorCode(), remoteResult.error.getErrorMessage()));
                                    } else {
                                        postAdErrorOnMainThread(NativeAdError.SERVER_ERROR);
                                    }
                                }
                                LogUtils.error(TAG, "No ad Response from server !");
                                return;
                            }

                            // If the host is not a NativeAdResponse, the cast throws and the catch
                            // below reports INTERNAL_ERROR.
                            NativeAdResponse response = (NativeAdResponse) remoteResult.host;
                            final List<NativeAdInfo> infos = response.getAdData();

                            // The ad list, which is not checked for null or emptiness here, and
                            // the raw result go to LoadAdRunnable on the UI thread.
                            GlobalHolder.getUIHandler().post(
                                    new LoadAdRunnable(NativeAd.this, TAG,
                                            "load ad", infos, remoteResult));
                        } catch (Exception e) {
                            // Any exception from the switch query, the network check or the
                            // request becomes INTERNAL_ERROR.
                            postAdErrorOnMainThread(NativeAdError.INTERNAL_ERROR);
                            LogUtils.error(TAG, "connect exception:", e);
                        }
                    }
                });
    }

    /**
     * Wraps the error in a PostErrorRunnable so that delivery always happens on the UI handler,
     * whether the caller is the load worker or doTrack.
     */
    final void postAdErrorOnMainThread(NativeAdError error) {
        GlobalHolder.getUIHandler().post(
                new PostErrorRunnable(this, TAG, "post error", error));
    }

    final AdRequest buildAdRequest() {
        AdRequest adRequest = new AdRequest();
        adRequest.tagId = mTagId;
        adRequest.adCount = SINGLE_AD_SIZE;
        adRequest.exceptPackages = mExceptPackages;
        return adRequest;
    }

    @Override
    public String getAdTagId() {
        // Returns null until the ad is loaded; doTrack sends this value as its tagId parameter.
        return mAdLoaded ? mTagId : null;
    }

    public boolean isAdLoaded() {
        // setLoadedAdInfo sets the flag even when given null, so the info reference is checked as
        // well.
        return mNativeAdInfo != null && mAdLoaded;
    }

    /**
     * The whole view acts as the click target. A null view throws inside the try, which is logged,
     * and unregisterView then cancels any pending impression check.
     */
    public void registerViewForInteraction(View view) {
        try {
            // The same ClickAreaInfo instance is given to AreaTouchListener and captured by the
            // click handler, which sends it with the click track.
            final ClickAreaInfo clickAreaInfo = new ClickAreaInfo();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // Without a listener or a loaded ad, a click does nothing: no callback, no
                    // jump and no CLICK track.
                    if (mAdListener != null && isAdLoaded()) {
                        mAdListener.onAdClicked(NativeAd.this);
                        handleClickAction(mNativeAdInfo, clickAreaInfo);
                        LogUtils.info(TAG, "AD on click");
                    }
                }
            });
            view.setOnTouchListener(new AreaTouchListener(this, clickAreaInfo, mContext));
            //记录view的状态，便于后面上报可见比例
            startImpressionMonitor(view);
        } catch (Exception e) {
            LogUtils.error(TAG, "registerViewForInteraction e :", e);
            unregisterView();
        }
    }

    /**
     * The container is used only for the impression check and gets no click handling unless it is
     * also in clickAble; a null list registers the impression check alone.
     */
    public void registerViewForInteraction(View container, List<View> clickAble) {
        try {
            if (container == null) {
                LogUtils.error(TAG, "You must provide a content view !");
                return;
            }
            if (clickAble != null) {
                for (View v : clickAble) {
                    // Each clickable view gets its own ClickAreaInfo, so every view's touches are
                    // recorded separately.
                    final ClickAreaInfo clickAreaInfo = new ClickAreaInfo();
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            if (mAdListener != null && isAdLoaded()) {
                                mAdListener.onAdClicked(NativeAd.this);
                                handleClickAction(mNativeAdInfo, clickAreaInfo);
                                LogUtils.info(TAG, "AD on click");
                            }
                        }
                    });
                    v.setOnTouchListener(new AreaTouchListener(this, clickAreaInfo, mContext));
                }
            }
            //记录view的状态，便于后面上报可见比例
            startImpressionMonitor(container);
        } catch (Exception e) {
            LogUtils.error(TAG, "registerViewForInteraction e :", e);
            unregisterView();
        }
    }

    /**
     * Schedules one ImpressionRunnable after ImpressionConfig.DELAY_MILLIS. If a runnable is
     * already pending, a later registration with another view leaves the first view as the one
     * being checked.
     */
    private void startImpressionMonitor(View view) {
        if (mImpressioned) {
            LogUtils.error(TAG, "already impressioned");
            return;
        }
        if (view == null) {
            LogUtils.error(TAG, "view is null");
            return;
        }
        if (mImpressionRunnable == null) {
            mImpressionRunnable = new ImpressionRunnable(this, TAG,
                    "LoggingImpression Runnable", view);

            //延迟再去判断，因为如果是广告初始化就可见就直接上报，未免会有些偏差
            GlobalHolder.getUIHandler().postDelayed(
                    mImpressionRunnable, ImpressionConfig.DELAY_MILLIS);
        }
    }

    /**
     * Synchronized with the flag check so that two concurrent calls cannot both report. An
     * impression needs a loaded ad, a conforming view and the screen on, and the flag is set only
     * after the callback and the VIEW track.
     */
    final synchronized void tryImpression(View view) {
        if (mImpressioned) {
            return;
        }

        PowerManager pm = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);

        // For example, an attached view at alpha 0.95 that is at least half visible, with the
        // screen on, passes; alpha of exactly 0.9 fails because the comparison is strict.
        if (mAdLoaded
                && isConformingDisplay(view)
                && pm != null && pm.isScreenOn()) {
            if (mAdListener != null) {
                mAdListener.onLoggingImpression(this);
            }
            // Impressions carry no click area, so no area parameter is added to this track.
            doTrack(event(AdEvent.TYPE_VIEW), null);
            mImpressioned = true;
            LogUtils.info(TAG, "AD impression");
        }
    }

    /**
     * Pairs the type with the current mNativeAdInfo, which is null before a load.
     */
    final AdEvent event(int event) {
        return new AdEvent(event, mNativeAdInfo);
    }

    /**
     * Only the delayed impression check is cancelled; click and touch listeners set on views stay
     * in place. Resetting the field lets a later registration schedule a new check.
     */
    public void unregisterView() {
        // 清除之前做的displayMonitor
        if (mImpressionRunnable != null) {
            GlobalHolder.getUIHandler().removeCallbacks(mImpressionRunnable);
            mImpressionRunnable = null;
        }
        LogUtils.info(TAG, "UnregisterView");
    }

    @Override
    public void destroy() {
        mAdListener = null;
        unregisterView();
        mOnPreDrawListener = null;
        setAdEventListener(null);
    }

    /**
     * This getter and the ones after it return a default before load: null for objects, 0 for
     * numbers, false for isDownloadApp and true for hasExpired.
     */
    public String getAdTitle() {
        if (!isAdLoaded()) {
            return null;
        }
        return this.mNativeAdInfo.getAdTitle();
    }

    public String getAdBody() {
        if (!isAdLoaded()) {
            return null;
        }
        return this.mNativeAdInfo.getAdBody();
    }

    public String getAdBrand() {
        if (!isAdLoaded()) {
            return null;
        }
        return this.mNativeAdInfo.getAdBrand();
    }

    public String getAdCallToAction() {
        if (!isAdLoaded()) {
            return null;
        }
        return this.mNativeAdInfo.getAdCallToAction();
    }

    public String getAdCoverImageUrl() {
        if (!isAdLoaded()) {
            return null;
        }
        return this.mNativeAdInfo.getAdCoverImageUrl();
    }

    public String getAdIconUrl() {
        if (!isAdLoaded()) {
            return null;
        }
        return this.mNativeAdInfo.getAdIconUrl();
    }

    public double getAdStarRating() {
        if (!isAdLoaded()) {
            return 0;
        }
        return this.mNativeAdInfo.getAdStarRating();
    }

    /**
     * An unloaded ad reports itself as expired, so callers treat it as unusable.
     */
    public boolean hasExpired() {
        if (!isAdLoaded()) {
            return true;
        }
        return this.mNativeAdInfo.hasExpired();
    }

    public boolean isDownloadApp() {
        return isAdLoaded() && this.mNativeAdInfo.isDownLoadApp();
    }

    public String getDownloadPackageName() {
        if (!isAdLoaded()) {
            return null;
        }
        return this.mNativeAdInfo.getDownloadPackageName();
    }

    public String getSponsored() {
        if (!isAdLoaded()) {
            return null;
        }
        return this.mNativeAdInfo.getSponsored();
    }

    public String getAdPassback() {
        if (!isAdLoaded()) {
            return null;
        }
        return this.mNativeAdInfo.getAdPassBack();
    }

    public int getWeight() {
        if (!isAdLoaded()) {
            return 0;
        }
        return this.mNativeAdInfo.getWeight();
    }

    public List<DspWeightConfig> getDspWeight() {
        if (!isAdLoaded()) {
            return null;
        }
        return this.mNativeAdInfo.getDspWeight();
    }

    public String getDspBrand() {
        if (!isAdLoaded()) {
            return null;
        }
        return this.mNativeAdInfo.getDspBrand();
    }

    /**
     * Sets the loaded flag even for a null adInfo; isAdLoaded still returns false in that case
     * because it also checks the info.
     */
    void setLoadedAdInfo(NativeAdInfo adInfo) {
        mAdLoaded = true;
        mNativeAdInfo = adInfo;
    }

    public void setAdEventListener(AdListener listener) {
        this.mAdListener = listener;
    }

    /**
     * Requires the view to have a parent, an alpha above 0.9, and a pass from
     * ViewUtils.isViewVisible with a 0.5 threshold.
     */
    private boolean isConformingDisplay(View view) {
        return view != null
                && view.getParent() != null
                && view.getAlpha() > 0.9 && ViewUtils.isViewVisible(view, 0.5f);
    }

    /**
     * Does nothing when no ad info is loaded. Monitor URLs are chosen by type, view URLs for VIEW
     * and click URLs for CLICK, and any other type is tracked without monitors.
     */
    final void doTrack(AdEvent adEvent, ClickAreaInfo clickAreaInfo) {
        if (mNativeAdInfo == null || adEvent == null) {
            return;
        }
        List<String> monitors = null;
        if (adEvent.mType == AdEvent.TYPE_VIEW) {
            if (!CollectionUtils2.isEmpty(mNativeAdInfo.getViewMonitorUrls())) {
                monitors = mNativeAdInfo.getViewMonitorUrls();
            }
        } else if (adEvent.mType == AdEvent.TYPE_CLICK) {
            if (!CollectionUtils2.isEmpty(mNativeAdInfo.getClickMonitorUrls())) {
                monitors = mNativeAdInfo.getClickMonitorUrls();
            }
        }
        AdAction adAction = Actions.newAdAction(
                "nativeAd", adEvent.name());
        // A failure while attaching the monitors posts ANALYTICS_ERROR, but the action is still
        // sent with its parameters.
        if (monitors != null && monitors.size() > 0) {
            try {
                adAction.addAdMonitor(monitors);
            } catch (Throwable throwable) {
                postAdErrorOnMainThread(NativeAdError.ANALYTICS_ERROR);
                LogUtils.error(TAG, "adAction.addAdMonitor(monitors) error", throwable);
            }
        }
        // isPre is 1 or 0 depending on whether the host app's own package is preinstalled; tagId
        // and ex are null when no ad is loaded.
        adAction.addParam("v", "v1.0")
                .addParam("e", adEvent.name())
                .addParam("tagId", getAdTagId())
                .addParam("t", System.currentTimeMillis())
                .addParam("ile", AppUtils.getIleValue(mContext))
                .addParam("isPre", AppUtils.isPreInstalled(mContext.getPackageName()) ? IS_PRE_INSTALL : NOT_PRE_INSTALL)
                .addParam("ex", getAdPassback());
        // Only click tracks carry an area, sent as the ClickAreaInfo's string form.
        if(clickAreaInfo != null) {
            adAction.addParam("aarea", clickAreaInfo.toString());
        }

        // SdkConfig.USE_STAGING selects which of the two configuration names receives the action.
        AnalyticsUtils.trackAction(SdkConfig.USE_STAGING ? "systemadsolution_globalnativestaging"
                : "systemadsolution_globalnative", adAction);
        LogUtils.info(TAG, "Track success : " + adEvent.name());
    }

    /**
     * 处理广告点击事件
     */
    final void handleClickAction(final NativeAdInfo info, final ClickAreaInfo clickAreaInfo) {
        // Runs on the executor. It builds the jump description from the ad's fields, performs the
        // jump and then tracks the click; if the jump throws, the catch skips the CLICK track.
        ExecutorUtils.EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "handleClickAction") {
            @Override
            public void execute() {
                try {
                    AdInfoBean adInfoBean = new AdInfoBean.Builder()
                            .setLandingPageUrl(info.getCustomActionUrl())
                            .setDownloadPackageName(info.getDownloadPackageName())
                            .setDspName(info.getDspName())
                            .setAdId(info.getId())
                            .setTargetType(info.getTargetType())
                            .build();
                    AdJumpHandlerUtils.handleJumpAction(mContext, adInfoBean, info.getAdJumpControl());
                    doTrack(event(AdEvent.TYPE_CLICK), clickAreaInfo);
                } catch (Exception e) {
                    LogUtils.error(TAG, "handleClickAction e : ", e);
                }
            }
        });

    }
}
