/*
 * Holds one analytics event for the ad SDK. Callers fill the event-specific values through
 * AdReportBuilder, and the constructor copies them into package-private fields. AdReportTask, in
 * the same package, later writes the app, device and network fields straight into those fields
 * before it turns the report into a tracked action. toString renders the fields as a JSON object,
 * where putOpt leaves out null values but the int fields always appear. The object stays mutable
 * and is handed to a background thread by AdReportTask.send, so changes made after
 * AdReportHelper.report race with that thread.
 */
package com.xiaomi.miglobaladsdk.report;

import com.xiaomi.miglobaladsdk.config.AdConfigManager;

import org.json.JSONObject;

/**
 * -------------广告数据上报-----------
 */
public class AdReport {
    /**
     * Selects the ReportAction subclass in AdReportTask.createAction and becomes the action name;
     * an empty or unrecognised value means nothing is tracked.
     */
    String event;                                   // 事件类型
    String positionId;                              // 广告位id
    /**
     * Set only by AdReportTask.fillReportFields, as are channelId, operator, clientVersion,
     * sdkVersion, adTime, model, gaid, language, buildSdkVersion, doNotTrack, buildType,
     * miuiVersion and region; the builder has no setter for any of them.
     */
    String appId;                                   // 应用id
    String channelId;                               // 渠道号
    /**
     * Built as mcc_mnc, or null when either code is empty, in which case putOpt leaves it out of
     * toString.
     */
    String operator;                                // 运营商
    String clientVersion;                           // 应用版本号
    String sdkVersion;                              // sdk版本
    String adTime;                                  // 当前请求广告的时间
    String model;                                   // 手机型号
    String gaid;                                    // google 广告id
    String language;                                // 语言
    String buildSdkVersion;                           // 手机版本(安卓版本)
    /**
     * String form of the limit-ad-tracking flag, either "true" or "false".
     */
    String doNotTrack;                              // adId开关
    String buildType;
    String miuiVersion;                             // miui版本
    String region;
    /**
     * Both toString and the DSP_LOAD and DOWNLOAD_FAILED actions include this only when
     * AdConfigManager.isReportKeyAllowed("ads") is true.
     */
    String adResourceData;                          // 广告返回数据
    String error;                                   // 错误
    String errorInfo;                               // 错误信息
    /**
     * For PAGE_VIEW reports this comes from the stored request record, and it is null when no
     * record exists.
     */
    String triggerId;                               // 请求广告id
    Long dspStatus;
    /**
     * Used as a key inside the context JSON built by ReportAction.buildContextJson, paired with
     * customValue; an empty key adds nothing.
     */
    String customKey;
    String customValue;
    String adType;                                   // 广告来源
    String isSuccess;                                // 是否更新本地配置
    String mediaPackageName;                         // 媒体包名
    /**
     * Holds "true" or "false" from AdReportBuilder.setPreload and is sent inside the context JSON
     * as "preload".
     */
    String isPreload;
    Long loadLatency;
    String status;

    Long adsCount;
    String placementId;
    String dcId;
    String accType;                                  // 广告类型
    /**
     * Primitive, so it defaults to 0 and is always present, both in toString and in the
     * CloseAction params.
     */
    int elapsed;
    Long cost;
    String ex;                                      // 扩展字段
    /**
     * Installer package name, or "unknown" when the package manager returns none.
     */
    String installer;                               // 安装来源
    int isPreInstall;                               // 是否为预装， 1是，0否
    String blackListAd;

    String adInfo;
    String reason;
    /**
     * Overwritten in fillReportFields with 1 or 0 from AdConfigManager.isBid(positionId) before
     * any action is built, so the builder value never reaches the tracker.
     */
    int isBid;

    /**
     * Copies only caller-supplied values; the environment fields stay null or zero until
     * AdReportTask.fillReportFields runs on the sending thread.
     */
    private AdReport(AdReportBuilder builder) {
        this.event = builder.event;
        this.positionId = builder.positionId;
        this.adType = builder.adType;
        this.error = builder.error;
        this.errorInfo = builder.errorInfo;
        this.adResourceData = builder.adResourceData;
        this.triggerId = builder.triggerId;

        isPreload = builder.isPreload;
        loadLatency = builder.loadLatency;
        status = builder.status;
        dspStatus = builder.dspStatus;
        adsCount = builder.adsCount;
        placementId = builder.placementId;
        dcId = builder.dcId;
        accType = builder.accType;

        customKey = builder.customKey;
        customValue = builder.customValue;
        isSuccess = builder.isSuccess;
        mediaPackageName = builder.mediaPackageName;
        blackListAd = builder.blackListAd;

        elapsed = builder.elapsed;
        adInfo = builder.adInfo;
        reason = builder.reason;

        isBid = builder.isBid;
        cost = builder.cost;
    }

    @Override
    public String toString() {
        JSONObject reportJson = new JSONObject();
        try {
            reportJson.putOpt("mEvent", event);
            reportJson.putOpt("mPositionId", positionId);
            reportJson.putOpt("mAdType", adType);

            reportJson.putOpt("mAppId", appId);
            reportJson.putOpt("mChannelId", channelId);
            reportJson.putOpt("mOperator", operator);
            reportJson.putOpt("mClientVersion", clientVersion);
            reportJson.putOpt("mSdkVersion", sdkVersion);
            reportJson.putOpt("mAdTime", adTime);
            reportJson.putOpt("mModel", model);
            reportJson.putOpt("mGaid", gaid);
            reportJson.putOpt("mLanguage", language);
            reportJson.putOpt("mBuildSdkVersion", buildSdkVersion);
            reportJson.putOpt("mDoNotTrack", doNotTrack);
            reportJson.putOpt("mBuildType", buildType);
            reportJson.putOpt("mMiuiVersion", miuiVersion);
            reportJson.putOpt("mRegion", region);

            if (AdConfigManager.isReportKeyAllowed("ads")) {
                reportJson.putOpt("mAdResourceData", adResourceData);
            }
            reportJson.putOpt("mTriggerId", triggerId);

            reportJson.putOpt("mIsPreload", isPreload);
            reportJson.putOpt("mLoadLatency", loadLatency);
            reportJson.putOpt("mStatus", status);
            reportJson.putOpt("mDspStatus", dspStatus);
            reportJson.putOpt("mAdsCount", adsCount);
            reportJson.putOpt("mPlacementId", placementId);
            reportJson.putOpt("mDCId", dcId);
            reportJson.putOpt("mAccType", accType);

            reportJson.putOpt("mEx", ex);

            reportJson.putOpt("mError", error);
            reportJson.putOpt("mErrorInfo", errorInfo);
            reportJson.putOpt("mCustomKey", customKey);
            reportJson.putOpt("mCustomValue", customValue);
            reportJson.putOpt("mIsSuccess", isSuccess);
            reportJson.putOpt("mInstaller", installer);
            reportJson.putOpt("mIsPreInstall", isPreInstall);
            reportJson.putOpt("mElapsed", elapsed);

            reportJson.putOpt("mAdInfo", adInfo);
            reportJson.putOpt("mReason", reason);

            reportJson.putOpt("mIsBid", isBid);
            reportJson.putOpt("mCost", cost);
        } catch (Exception e) {
        }
        // Also reached after an exception, in which case the string holds only the keys added
        // before the failure.
        return reportJson.toString();
    }

    /**
     * Collects per-event values. Each setter returns the builder for chaining, and build passes
     * the builder to the private constructor, which reads its fields directly.
     */
    public static class AdReportBuilder {
        private String event;                                   // 事件类型
        private String positionId;                              // 广告位id
        private String adType;                                  // 广告来源
        private String error;                                   // 错误
        private String errorInfo;                               // 错误信息
        private String adResourceData;                          // 广告返回数据
        private String triggerId;                               // 请求广告id

        private String isPreload;
        private Long loadLatency;
        private String status;
        private Long dspStatus;

        private String placementId;
        private Long adsCount;
        private String dcId;
        private String accType;                                 // 广告类型

        private String customKey;
        private String customValue;

        private int elapsed;
        private String isSuccess; //是否更新本地配置
        private String mediaPackageName;                        // 媒体包名

        String blackListAd;

        private String adInfo;
        private String reason;

        private int isBid;
        private Long cost;

        public AdReportBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public AdReportBuilder setError(String error) {
            this.error = error;
            return this;
        }

        public AdReportBuilder setErrorInfo(String errorInfo) {
            this.errorInfo = errorInfo;
            return this;
        }

        public AdReportBuilder setPositionId(String positionId) {
            this.positionId = positionId;
            return this;
        }

        public AdReportBuilder setAdType(String adType) {
            this.adType = adType;
            return this;
        }

        public AdReportBuilder setAdResourceData(String adResourceData) {
            this.adResourceData = adResourceData;
            return this;
        }

        public AdReportBuilder setBlackListAd(String blackListAd) {
            this.blackListAd = blackListAd;
            return this;
        }

        public AdReportBuilder setTriggerId(String triggerId) {
            this.triggerId = triggerId;
            return this;
        }

        /**
         * Stores the flag as the string "true" or "false", the form later written to the context
         * JSON.
         */
        public AdReportBuilder setPreload(boolean preload) {
            this.isPreload = String.valueOf(preload);
            return this;
        }

        /**
         * Autoboxed into the Long field, so once set it is never null and the latency param is
         * sent even when it is 0.
         */
        public AdReportBuilder setLoadLatency(long loadLatency) {
            this.loadLatency = loadLatency;
            return this;
        }

        /**
         * Accepts null, which makes toString and every action omit the count.
         */
        public AdReportBuilder setAdsCount(Long adsCount) {
            this.adsCount = adsCount;
            return this;
        }

        public AdReportBuilder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public AdReportBuilder setDcId(String dcId) {
            this.dcId = dcId;
            return this;
        }

        public AdReportBuilder setAccType(String accType) {
            this.accType = accType;
            return this;
        }

        public AdReportBuilder setCustomKey(String customKey) {
            this.customKey = customKey;
            return this;
        }

        public AdReportBuilder setCustomValue(String customValue) {
            this.customValue = customValue;
            return this;
        }

        public AdReportBuilder setElapsed(int elapsed) {
            this.elapsed = elapsed;
            return this;
        }

        public AdReportBuilder setAdInfo(String adInfo) {
            this.adInfo = adInfo;
            return this;
        }

        public AdReportBuilder setReason(String reason) {
            this.reason = reason;
            return this;
        }

        public AdReportBuilder setCost(Long cost) {
            this.cost = cost;
            return this;
        }

        /**
         * Each call creates a new report from the builder's current values, so one builder can
         * produce several reports.
         */
        public AdReport build() {
            return new AdReport(this);
        }
    }
}
