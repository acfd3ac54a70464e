/*
 * Wraps a BaseNativeAd so every event it raises passes through this object: the wrapper copies the
 * wrapped ad's display fields, installs itself as the wrapped ad's listener, forwards each event
 * to up to two listeners, and reports it through AdReportHelper. The callbacks given to the
 * constructor are called first, then those set through the INativeAd setters. Reports carry the
 * ids from the construction map plus trigger and dc ids set later, and close and video-finish
 * reports add seconds since the impression. Dislikes go straight to handleDislike or through a
 * feedback window whose result returns via feedbackListener.
 */
package com.xiaomi.miglobaladsdk.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.miui.zeus.utils.android.ContextHelper;
import com.miui.zeus.logger.Log2;
import com.xiaomi.ad.feedback.DislikeManagerV2;
import com.xiaomi.ad.feedback.IAdFeedbackListener;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.report.AdReport;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.miglobaladsdk.report.NativeAdJsonConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeAdWrapper extends BaseNativeAd implements INativeAd,
        INativeAd.IAdOnClickListener,
        INativeAd.IOnAdCompletedListener,
        INativeAd.IOnAdDislikedListener,
        INativeAd.IOnAdDismissedListener,
        INativeAd.IOnAdRewardedListener,
        INativeAd.ImpressionListener,
        Comparable {
    /**
     * The ad actually shown; display, expiry and raw data calls are delegated to it.
     */
    private final BaseNativeAd wrappedAd;
    /**
     * Listeners set through the INativeAd setters; they are kept here rather than on the wrapped
     * ad so that each event is also reported.
     */
    private INativeAd.ImpressionListener impressionListener2;
    private INativeAd.IAdOnClickListener adOnClickListener2;
    private INativeAd.IOnAdRewardedListener rewardedListener;
    private INativeAd.IOnAdCompletedListener completedListener;
    private INativeAd.IOnAdDismissedListener dismissedListener;
    private INativeAd.IOnAdDislikedListener dislikedListener;
    private INativeAd dislikedAd;
    private String adTypeName;
    private int priorityIndex;
    /**
     * Listeners given to the constructor; each event reaches them before the setter-installed
     * listener.
     */
    private INativeAd.IAdOnClickListener clickCallback;
    private INativeAd.ImpressionListener impressionCallback;
    private INativeAd.IOnAdDislikedListener dislikedCallback;
    private String positionId;
    private int reportResult;
    private String reportPackageName;
    private String placementId;
    private String triggerId;
    private String dcId;
    /**
     * True while a dislike started with -1000 awaits a reason from the feedback window; it changes
     * which reasons handleDislike reports.
     */
    private boolean awaitingDislike = false;
    /**
     * Event times in milliseconds; each stays 0 until its event happens and feeds the elapsed time
     * in reportTimedEvent.
     */
    private long impressionTime;
    private long dismissTime;
    private long completeTime;
    private String dislikeAds;
    private String dislikeReason;
    /**
     * Looked up only when the feedback window is requested, so it stays 0 on the direct dislike
     * path.
     */
    private int msaVersionCode;
    private DislikeInfo dislikeInfo = new DislikeInfo();
    /**
     * Receives the reason chosen in the feedback window and passes it to handleDislike together
     * with the ad recorded by dislikeAndReport.
     */
    private IAdFeedbackListener feedbackListener = new IAdFeedbackListener.Stub() {
        @Override
        public void onFinished(int dislikeReason) {
            NativeAdWrapper.this.handleDislike(dislikedAd, dislikeReason);
        }
    };

    /**
     * Map values must match their casts: cache_time a Long, rcv_report_res an Integer, the other
     * keys Strings; another type throws ClassCastException, and a null rcv_report_res throws
     * NullPointerException on unboxing.
     */
    public NativeAdWrapper(Map<String, Object> map, BaseNativeAd baseNativeAd, INativeAd.IAdOnClickListener adOnClickListener, INativeAd.ImpressionListener impressionListener, INativeAd.IOnAdDislikedListener onAdDislikedListener) {
        wrappedAd = baseNativeAd;
        clickCallback = adOnClickListener;
        impressionCallback = impressionListener;
        dislikedCallback = onAdDislikedListener;
        // cache_time is applied to the wrapped ad as well, since hasExpired below asks the wrapped
        // ad.
        if (map.containsKey("cache_time")) {
            wrappedAd.setCacheTime((Long) map.get("cache_time"));
            setCacheTime((Long) map.get("cache_time"));
        }
        if (map.containsKey("positionid")) {
            setPositionId((String) map.get("positionid"));
        }
        if (map.containsKey("rcv_report_res")) {
            setReportResult((int) map.get("rcv_report_res"));
        }
        if (map.containsKey("report_pkg_name")) {
            setReportPackageName((String) map.get("report_pkg_name"));
        }
        if (map.containsKey("placementid")) {
            setPlacementId((String) map.get("placementid"));
        }
        if (map.containsKey("ad_type_name")) {
            adTypeName = (String) map.get("ad_type_name");
        }
        setTitle(baseNativeAd.getAdTitle());
        setPackageName(baseNativeAd.getAdPackageName());
        setAdCoverImageUrl(baseNativeAd.getAdCoverImageUrl());
        setAdIconUrl(baseNativeAd.getAdIconUrl());
        setAdSocialContext(baseNativeAd.getAdSocialContext());
        setAdCallToAction(baseNativeAd.getAdCallToAction());
        setAdBody(baseNativeAd.getAdBody());
        setAdStarRate(baseNativeAd.getAdStarRating());
        setIsDownloadApp(baseNativeAd.isDownLoadApp());
        setIsTestAd(baseNativeAd.isTestAd());
        setExtPics(baseNativeAd.getExtPics());
        setAdWeight(baseNativeAd.getAdWeight());
        setDspWeight(baseNativeAd.getDspWeight());
        // An ad type name containing fbb, abb or mib marks this as a banner ad; without a name the
        // banner flag is not set here.
        if(!TextUtils.isEmpty(adTypeName)) {
            setBannerAd(adTypeName.contains("fbb") || adTypeName.contains("abb") || adTypeName.contains("mib"));
        }
        // Hooking the impression listener at construction lets impressions reach
        // onLoggingImpression and be reported even before a view is registered through this
        // wrapper.
        bindImpressionListener();
    }

    private void bindImpressionListener() {
        if (null != wrappedAd) {
            wrappedAd.setImpressionListener(this);
        }
    }

    public void setDcId(String id) {
        dcId = id;
    }

    @Override
    public int getAdPriorityIndex() {
        return priorityIndex;
    }

    public void setTriggerId(String id) {
        triggerId = id;
    }

    @Override
    public String getRawString(int key) {
        if (wrappedAd != null) {
            return this.wrappedAd.getRawString(key);
        }

        return "";
    }

    @Override
    public String getAdTypeName() {
        // The ad_type_name from the construction map wins over the wrapped ad's own name.
        if(!TextUtils.isEmpty(adTypeName)) {
            return adTypeName;
        } else {
            return wrappedAd.getAdTypeName();
        }
    }

    public void setPositionId(String id) {
        positionId = id;
    }

    public void setReportResult(int result) {
        reportResult = result;
    }

    public void setReportPackageName(String pkgName) {
        reportPackageName = pkgName;
    }

    public void setPlacementId(String id) {
        placementId = id;
    }

    @Override
    public void setAdPriorityIndex(int index) {
        priorityIndex = index;
    }

    /**
     * These setters keep the listener in this wrapper instead of the base class; the wrapped ad
     * calls the wrapper, which forwards the event and reports it.
     */
    @Override
    public void setImpressionListener(INativeAd.ImpressionListener impressionListener) {
        impressionListener2 = impressionListener;
    }

    @Override
    public void setAdOnClickListener(INativeAd.IAdOnClickListener adOnClickListener) {
        adOnClickListener2 = adOnClickListener;
    }

    @Override
    public void setOnAdRewardedListener(INativeAd.IOnAdRewardedListener onAdRewardedListener) {
        rewardedListener = onAdRewardedListener;
    }

    @Override
    public void setOnAdCompletedListener(INativeAd.IOnAdCompletedListener onAdCompletedListener) {
        completedListener = onAdCompletedListener;
    }

    @Override
    public void setOnAdDismissedListener(INativeAd.IOnAdDismissedListener onAdDismissedListener) {
        dismissedListener = onAdDismissedListener;
    }

    @Override
    public void setOnAdDislikedListener(INativeAd.IOnAdDislikedListener onAdDislikedListener) {
        dislikedListener = onAdDislikedListener;
    }

    /**
     * Each of these overloads passes a null report-params map, replacing any map set earlier.
     */
    @Override
    public boolean registerViewForInteraction(View view) {
        return registerViewForInteraction_withExtraReportParams(view, null);
    }

    @Override
    public boolean registerViewForInteraction(View view, List<View> list, View... viewArr) {
        return registerViewForInteraction_withExtraReportParams(view, list, null, viewArr);
    }

    @Override
    public boolean registerViewForInteraction(View view, List<View> list) {
        return registerViewForInteraction_withExtraReportParams(view, list, null);
    }

    /**
     * Params go on both objects. Only when the wrapped ad accepts the view are its five event
     * listeners pointed at this wrapper, yet the method returns true either way.
     */
    @Override
    public boolean registerViewForInteraction_withExtraReportParams(View view, Map<String, String> map) {
        mExtraReportParams = map;
        wrappedAd.setExtraReportParams(map);
        if (wrappedAd.registerViewForInteraction(view)) {
            wrappedAd.setImpressionListener(this);
            wrappedAd.setAdOnClickListener(this);
            wrappedAd.setOnAdRewardedListener(this);
            wrappedAd.setOnAdCompletedListener(this);
            wrappedAd.setOnAdDismissedListener(this);
        }
        return true;
    }

    /**
     * Same steps as the single-view overload, also passing the view list to the wrapped ad.
     */
    @Override
    public boolean registerViewForInteraction_withExtraReportParams(View view, List<View> list, Map<String, String> map) {
        mExtraReportParams = map;
        wrappedAd.setExtraReportParams(map);
        if (wrappedAd.registerViewForInteraction(view, list)) {
            wrappedAd.setImpressionListener(this);
            wrappedAd.setAdOnClickListener(this);
            wrappedAd.setOnAdRewardedListener(this);
            wrappedAd.setOnAdCompletedListener(this);
            wrappedAd.setOnAdDismissedListener(this);
        }
        return true;
    }

    /**
     * Same steps as the single-view overload, also passing the view list and the extra views to
     * the wrapped ad.
     */
    @Override
    public boolean registerViewForInteraction_withExtraReportParams(View view, List<View> list, Map<String, String> map, View... viewArr) {
        mExtraReportParams = map;
        wrappedAd.setExtraReportParams(map);
        if (wrappedAd.registerViewForInteraction(view, list, viewArr)) {
            wrappedAd.setImpressionListener(this);
            wrappedAd.setAdOnClickListener(this);
            wrappedAd.setOnAdRewardedListener(this);
            wrappedAd.setOnAdCompletedListener(this);
            wrappedAd.setOnAdDismissedListener(this);
        }
        return true;
    }

    /**
     * Clears four of the wrapped ad's listeners; the dismissed listener is detached in
     * recordDismiss instead. Also releases the dislike data prepared for triggerId.
     */
    @Override
    public void unregisterView() {
        if (wrappedAd != null) {
            wrappedAd.unregisterView();
            wrappedAd.setImpressionListener(null);
            wrappedAd.setAdOnClickListener(null);
            wrappedAd.setOnAdRewardedListener(null);
            wrappedAd.setOnAdCompletedListener(null);
        }
        dislikeInfo.release(triggerId);
    }

    @Override
    public Object getAdObject() {
        return wrappedAd.getAdObject();
    }

    @Override
    public boolean hasExpired() {
        return wrappedAd.hasExpired();
    }

    /**
     * Both listeners receive the ad handed in by the wrapped ad, whereas click, reward, completion
     * and dismiss events pass this wrapper.
     */
    @Override
    public void onLoggingImpression(INativeAd nativeAd) {
        if (impressionCallback != null) {
            impressionCallback.onLoggingImpression(nativeAd);
        }
        if (impressionListener2 != null) {
            impressionListener2.onLoggingImpression(nativeAd);
        }

        recordImpression();
    }

    private void recordImpression() {
        Log2.d("NativeAd", "recordImpression() mTriggerId is: " + triggerId + ", mDCId is: " + dcId);

        // impressionTime is the base that close and video-finish elapsed times are measured from.
        impressionTime = System.currentTimeMillis();
        reportEvent("VIEW");
    }

    @Override
    public void onAdClick(INativeAd nativeAd) {
        if (clickCallback != null) {
            clickCallback.onAdClick(this);
        }
        if (adOnClickListener2 != null) {
            adOnClickListener2.onAdClick(this);
        }

        recordClick();
    }

    private void recordClick() {
        reportEvent("CLICK");
    }

    @Override
    public void onAdRewarded(INativeAd nativeAd) {
        if (rewardedListener != null) {
            rewardedListener.onAdRewarded(this);
        }

        recordReward();
    }

    private void recordReward() {
        reportEvent("REWARDED_CALL");
    }

    @Override
    public void onAdCompleted(INativeAd nativeAd) {
        if (completedListener != null) {
            completedListener.onAdCompleted(this);
        }

        recordVideoFinish();
    }

    private void recordVideoFinish() {
        completeTime = System.currentTimeMillis();
        reportTimedEvent("VIDEO_FINISH", true);
    }

    @Override
    public void onAdDismissed(INativeAd nativeAd) {
        if (dismissedListener != null) {
            dismissedListener.onAdDismissed(this);
        }

        recordDismiss();
    }

    private void recordDismiss() {
        dismissTime = System.currentTimeMillis();
        reportTimedEvent("CLOSE", true);
        // Detaching after the first close means further dismiss events from the wrapped ad are
        // neither forwarded nor reported until a view is registered again.
        wrappedAd.setOnAdDismissedListener(null);
    }

    @Override
    public void dislikeAndReport(Context context) {
        dislikeAndReport(context, -1000);
    }

    @Override
    public void dislikeAndReport(Context context, int dislikeReason) {
        // -1000 lets the user pick a reason in the feedback window
        if (dislikeReason == -1000) {
            awaitingDislike = true;
            String packageName = "com.miui.msa.global";
            this.msaVersionCode = ContextHelper.getPackageVersionCode(context, packageName);
            // Example: a negative version code sends -2 to handleDislike at once while
            // awaitingDislike is true, and that case is reported even though the version is below
            // the threshold.
            if (msaVersionCode < 0) {
                handleDislike(this, -2);
            } else {
                // dislikeInfo is prepared for triggerId and given feedbackListener before the
                // window opens; the chosen reason comes back through onFinished.
                dislikeInfo.prepare(triggerId);
                dislikeInfo.prepare(triggerId, feedbackListener);
                DislikeManagerV2.getInstance(context).showDislikeWindow(dislikeInfo, "PackageName", "ConfigKey", "AdPassback");
            }
        } else {
            awaitingDislike = false;
            handleDislike(this, dislikeReason);
        }
        // Records this wrapper as the ad that feedbackListener passes to handleDislike.
        this.dislikedAd = this;
    }

    /**
     * Listeners hear every reason except -1. A report is sent when the reason is not -1 and either
     * no window was awaited or msaVersionCode reaches the threshold, or when a window was awaited
     * and the reason is -2. Example: direct reason 3 with awaitingDislike false is reported; a
     * window result of 3 with msaVersionCode below the threshold notifies listeners but sends no
     * report.
     */
    public void handleDislike(INativeAd ad, int dislikeReason) {
        if (dislikeReason != -1) {
            if (dislikedCallback != null) {
                dislikedCallback.onAdDisliked(ad, dislikeReason);
            }
            if (dislikedListener != null) {
                dislikedListener.onAdDisliked(ad, dislikeReason);
            }
        }

        boolean feedbackSupported = msaVersionCode >= 2018110602;
        boolean notCanceled = dislikeReason != -1;
        boolean feedbackAppMissing = dislikeReason == -2;
        if (((!awaitingDislike || feedbackSupported) && notCanceled) || (awaitingDislike && feedbackAppMissing)) {
            // The ad is serialised as a one-element JSON array and stored with the reason for the
            // dislike report.
            dislikeAds = serializeAds(ad);
            this.dislikeReason = String.valueOf(dislikeReason);
            reportDislike();
        }
    }

    private String serializeAds(INativeAd ad) {
        List<INativeAd> adList = new ArrayList<>();
        adList.add(ad);
        return NativeAdJsonConverter.toJsonArray(adList);
    }

    private void reportDislike() {
        reportTimedEvent("DISLIKE", false, true);
    }

    @Override
    public int compareTo(Object o) {
        return compareByPriority((NativeAdWrapper) o);
    }

    /**
     * Difference of priority indexes: 2 against 5 gives -3, so ascending sorts put the lower index
     * first. compareTo throws ClassCastException for any object that isn't a NativeAdWrapper.
     */
    public int compareByPriority(NativeAdWrapper other) {
        return getAdPriorityIndex() - other.getAdPriorityIndex();
    }

    private void reportEvent(String eventType) {
        reportTimedEvent(eventType, false);
    }

    private void reportTimedEvent(String eventType, boolean isTimed) {
        reportTimedEvent(eventType, isTimed, false);
    }

    /**
     * Builds one report from the stored ids; the acc type is the test-ad flag as "true" or
     * "false".
     */
    private void reportTimedEvent(String eventType, boolean isTimed, boolean isDislike) {
        AdReport.AdReportBuilder builder = new AdReport.AdReportBuilder().setEvent(eventType).setPositionId(positionId)
                .setAdType(reportPackageName).setTriggerId(triggerId)
                .setPlacementId(placementId).setDcId(dcId)
                .setAccType(Boolean.toString(isTestAd()));

        // Elapsed is the smaller of the completion and dismiss distances from the impression,
        // rounded to whole seconds. Example: impression at 10,000 ms, completion at 25,400 ms and
        // dismiss at 30,000 ms give 15,400 and 20,000 ms, so elapsed is 15. A time still at 0
        // yields a distance as large as impressionTime itself.
        if (isTimed) {
            // 单位：s
            long completeDistance = Math.abs(completeTime - impressionTime);
            long dismissDistance = Math.abs(dismissTime - impressionTime);

            float timeDistance = completeDistance < dismissDistance ? completeDistance : dismissDistance;
            int elapsed = Math.round(timeDistance / (float) 1000);

            builder = builder.setElapsed(elapsed);
        }

        // Only dislike reports carry the serialised ad and the reason stored by handleDislike.
        if (isDislike) {
            builder = builder.setAdInfo(dislikeAds).setReason(dislikeReason);
        }

        AdReport adReport = builder.build();

        AdReportHelper.report(adReport);
    }

    @Override
    public boolean isNativeAd() {
        return wrappedAd != null && this.wrappedAd.isNativeAd();
    }

    @Override
    public void onAdDisliked(INativeAd ad, int dislikeReason) {
    }

}
