/*
 * Sends one AdReport to the analytics tracker on a shared cached thread pool. Inside the pooled
 * task, fillReportFields first writes the app, device and network fields into the report.
 * createAction then picks a ReportAction subclass by event name, and the action is tracked under
 * MiAdManager's config key. The order matters because each action constructor reads the report's
 * fields once, so fields filled afterwards would not be sent. The analytics, action and configKey
 * fields are written only inside that task.
 */
package com.xiaomi.miglobaladsdk.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.miui.zeus.logger.Log2;
import com.miui.zeus.utils.PackageUtils;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.config.AdConfigManager;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.advertising.AdvertisingIdHelper2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ---------------广告数据上报---------
 */
class AdReportTask {
    private Analytics analytics;
    private AdReport report;
    private ReportAction action;
    private String configKey;
    private Context context;

    AdReportTask(Context context, AdReport report) {
        this.context = context;
        this.report = report;
    }

    private void fillReportFields(Context context, AdReport report) {
        report.appId = MiAdManager.getAppId();
        report.channelId = Commons.getChannel();
        report.gaid = AdvertisingIdHelper2.getInstance().getAdvertisingId();
        report.sdkVersion = "120300";
        report.buildSdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        String versionCode = MiAdManager.getAppVersionCode();
        // Prefers the version code supplied to MiAdManager and falls back to
        // Commons.getAppVersionCode when it is empty.
        report.clientVersion = TextUtils.isEmpty(versionCode) ? String.valueOf(Commons.getAppVersionCode(context)) : versionCode;
        report.mediaPackageName = Commons.getAppPackageName(context);
        report.miuiVersion = Commons.getMiuiVersion();
        report.buildType = Commons.getBuildType();
        report.model = Commons.getModel();
        report.region = Commons.getRegion();
        String mcc = Commons.getMCC(context);
        String mnc = Commons.getMNC(context);
        // For example, mcc "123" and mnc "45" give "123_45".
        report.operator = joinMccMnc(mcc, mnc);
        String language = Commons.getLanguage(context);
        String country = Commons.getCountry(context);
        // Joins the two parts with an underscore, so "en" and "US" give "en_US".
        report.language = String.format("%s_%s", language, country);
        // Taken when the pool thread fills the fields, not when the caller built the report.
        report.adTime = String.valueOf(System.currentTimeMillis());
        report.doNotTrack = String.valueOf(AdvertisingIdHelper2.getInstance().isLimitAdTrackingEnabled());
        report.installer = "";
        // Starts as "" and is replaced by the package manager result when a context exists; a null
        // or empty result falls back to "unknown" below.
        if (context != null) {
            report.installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        }
        if (TextUtils.isEmpty(report.installer)) {
            report.installer = "unknown";
        }

        // Set to 1 only when a context exists and PackageUtils reports the host package as
        // preinstalled; otherwise 0.
        report.isPreInstall = 0;
        if (context != null && PackageUtils.isPreInstalled(context.getPackageName())) {
            report.isPreInstall = 1;
        }
        // Replaces any builder value with the current bid flag for the report's position id.
        report.isBid = AdConfigManager.getInstance().isBid(report.positionId)
                ? 1 : 0;
    }

    /**
     * Returns null instead of a partial pair, so addStringParam drops the opr param and toString
     * omits mOperator.
     */
    private String joinMccMnc(String mcc, String mnc) {
        if (TextUtils.isEmpty(mcc) || TextUtils.isEmpty(mnc)) {
            return null;
        }
        return mcc + "_" + mnc;
    }

    /**
     * Static and shared by all tasks. A cached pool starts new threads as needed, so several
     * reports can run at once and finish in no fixed order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Returns immediately; all work, including filling the fields, happens in the submitted
     * Runnable.
     */
    void send() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fillReportFields(context, report);

                analytics = Analytics.getInstance(context);
                action = createAction(report);
                configKey = MiAdManager.getConfigKey();
                // Stops without tracking when there is no config key, no analytics instance, or
                // when createAction returned null for an empty, unknown or disallowed event.
                if (TextUtils.isEmpty(configKey) || analytics == null || action == null) {
                    return;
                }
                Log2.d(AdReportTask.class.getSimpleName(), action.report.toString());
                // A second EU check, made with the context after the action is built;
                // AdReportHelper.report already checked MiAdManager.isAdEnableInEURegion before
                // queuing.
                if (!Commons.isAdEnableInEURegion(context)) {
                    Log2.d("MIADSDK", "In eu region and disabled personalized ad");
                    return;
                }
                // Tracks with the GUID id type first. Any Throwable leads to one retry with the
                // two-argument track, and a second failure is only logged.
                try {
                    analytics.getTracker(configKey)
                            .track("com.xiaomi.miglobaladsdk", action, LogEvent.IdType.TYPE_GUID);
                } catch (Throwable throwable) {
                    Log2.info("AdReportTask", "track exception", throwable);
                    // Retry without the id type.
                    try {
                        analytics.getTracker(configKey).track("com.xiaomi.miglobaladsdk", action);
                    } catch (Throwable retryThrowable) {
                        Log2.info("AdReportTask", "track retry exception", retryThrowable);
                    }
                }
            }
        });
    }

    /**
     * Base action named after report.event. Subclasses add their params in the constructor, and
     * the add helpers filter out absent values, so the tracker gets no null or empty strings
     * through them.
     */
    class ReportAction extends AdAction {
        AdReport report;

        ReportAction(AdReport report) {
            super(report.event);
            this.report = report;
        }

        /**
         * Only the key is checked, so a value of 0 is still sent, as happens for isPre and isBid.
         */
        void addIntParam(String key, int value) {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            addParam(key, value);
        }

        /**
         * Skips null values, which keeps unset Long fields such as cost or latency out of the
         * params.
         */
        void addLongParam(String key, Long value) {
            if (TextUtils.isEmpty(key) || value == null) {
                return;
            }
            addParam(key, value.longValue());
        }

        /**
         * Treats an empty value like null and leaves it out.
         */
        void addStringParam(String key, String value) {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return;
            }
            addParam(key, value);
        }

        /**
         * Adds mid, preload, the custom key/value pair and blackListAd, each only when its source
         * is non-empty. With none of them present the result is "{}", which addStringParam still
         * sends. For example, appId "a1", isPreload "true", customKey "k" and customValue "v" give
         * {"mid":"a1","preload":"true","k":"v"}.
         */
        String buildContextJson(AdReport report) {
            if (report == null) {
                return "";
            }
            try {
                JSONObject json = new JSONObject();
                if (!TextUtils.isEmpty(report.appId)) {
                    json.put("mid", report.appId);
                }
                if (!TextUtils.isEmpty(report.isPreload)) {
                    json.put("preload", report.isPreload);
                }
                // Put after mid and preload, so a custom key equal to either one replaces that
                // entry; blackListAd below can in turn replace a custom key of the same name.
                if (!TextUtils.isEmpty(report.customKey)) {
                    json.put(report.customKey, report.customValue);
                }
                if (!TextUtils.isEmpty(report.blackListAd)) {
                    json.put("blackListAd", report.blackListAd);
                }
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached for a null report or a JSON failure; addStringParam then skips the context
            // param.
            return "";
        }
    }

    /**
     * Used for PAGE_VIEW and, when allowed, for GET_AD, LOAD_AD, LOAD_SUCCESS and NO_FILL_REASON.
     * It is the only action that sends cost, which AdReportHelper sets to the time from request to
     * page view.
     */
    public class PageViewAction extends ReportAction {

        PageViewAction(AdReport report) {
            super(report);
            addStringParam("tid", report.triggerId);
            addStringParam("tagId", report.positionId);
            addStringParam("context", buildContextJson(report));
            addStringParam("apv", report.clientVersion);
            addStringParam("ch", report.channelId);
            addStringParam("opr", report.operator);
            addStringParam("asv", report.sdkVersion);
            addStringParam("gaid", report.gaid);
            addStringParam("ile", report.installer);
            addIntParam("isPre", report.isPreInstall);
            addStringParam("errorInfo", report.errorInfo);
            addIntParam("isBid", report.isBid);
            addLongParam("adsCnt", report.adsCount);
            addStringParam("reason", report.reason);
            addLongParam("cost", report.cost);
        }
    }

    /**
     * Carries no trigger id or position id. It reports isSuccess under updateConfig and is the
     * only action that sends mediaPackageName.
     */
    public class UpdateConfigAction extends ReportAction {

        UpdateConfigAction(AdReport report) {
            super(report);
            addStringParam("context", buildContextJson(report));
            addStringParam("apv", report.clientVersion);
            addStringParam("ch", report.channelId);
            addStringParam("opr", report.operator);
            addStringParam("mediaPackageName", report.mediaPackageName);
            addStringParam("asv", report.sdkVersion);
            addStringParam("gaid", report.gaid);
            addStringParam("dcid", report.dcId);
            addStringParam("acctype", report.accType);
            addStringParam("updateConfig", report.isSuccess);
            addStringParam("ile", report.installer);
            addIntParam("isPre", report.isPreInstall);
        }
    }

    /**
     * Sends the full load outcome: DSP name from adType, error code and info, latency, both status
     * values, ad count and, when allowed, the ad payload. DownloadFailedAction sends the same set
     * of params.
     */
    public class DspLoadAction extends ReportAction {

        DspLoadAction(AdReport report) {
            super(report);
            addStringParam("tid", report.triggerId);
            addStringParam("tagId", report.positionId);
            addStringParam("context", buildContextJson(report));
            addStringParam("ex", report.ex);
            addStringParam("apv", report.clientVersion);
            addStringParam("ch", report.channelId);
            addStringParam("opr", report.operator);
            addStringParam("asv", report.sdkVersion);
            addStringParam("gaid", report.gaid);
            addStringParam("dsp", report.adType);
            addStringParam("errorCode", report.error);
            addStringParam("errorInfo", report.errorInfo);
            addLongParam("latency", report.loadLatency);
            addStringParam("status", report.status);
            addLongParam("dspStatus", report.dspStatus);
            addLongParam("adsCnt", report.adsCount);
            addStringParam("placementid", report.placementId);
            addStringParam("dcid", report.dcId);
            addStringParam("acctype", report.accType);
            // Uses the same gate as AdReport.toString, so the payload is left out of both when the
            // ads key is not allowed.
            if (AdConfigManager.isReportKeyAllowed("ads")) {
                addStringParam("ads", report.adResourceData);
            }
            addStringParam("ile", report.installer);
            addIntParam("isPre", report.isPreInstall);
            addIntParam("isBid", report.isBid);
        }
    }

    /**
     * Has a param set identical to DspLoadAction, sent under the DOWNLOAD_FAILED event name.
     */
    public class DownloadFailedAction extends ReportAction {

        DownloadFailedAction(AdReport report) {
            super(report);
            addStringParam("tid", report.triggerId);
            addStringParam("tagId", report.positionId);
            addStringParam("context", buildContextJson(report));
            addStringParam("ex", report.ex);
            addStringParam("apv", report.clientVersion);
            addStringParam("ch", report.channelId);
            addStringParam("opr", report.operator);
            addStringParam("asv", report.sdkVersion);
            addStringParam("gaid", report.gaid);
            addStringParam("dsp", report.adType);
            addStringParam("errorCode", report.error);
            addStringParam("errorInfo", report.errorInfo);
            addLongParam("latency", report.loadLatency);
            addStringParam("status", report.status);
            addLongParam("dspStatus", report.dspStatus);
            addLongParam("adsCnt", report.adsCount);
            addStringParam("placementid", report.placementId);
            addStringParam("dcid", report.dcId);
            addStringParam("acctype", report.accType);
            if (AdConfigManager.isReportKeyAllowed("ads")) {
                addStringParam("ads", report.adResourceData);
            }
            addStringParam("ile", report.installer);
            addIntParam("isPre", report.isPreInstall);
            addIntParam("isBid", report.isBid);
        }
    }

    /**
     * Shared by VIEW, CLICK and REWARDED_CALL. It sends identifiers and environment fields without
     * any error, latency or payload params.
     */
    public class ViewAction extends ReportAction {

        ViewAction(AdReport report) {
            super(report);
            addStringParam("tid", report.triggerId);
            addStringParam("tagId", report.positionId);
            addStringParam("context", buildContextJson(report));
            addStringParam("ex", report.ex);
            addStringParam("apv", report.clientVersion);
            addStringParam("ch", report.channelId);
            addStringParam("opr", report.operator);
            addStringParam("asv", report.sdkVersion);
            addStringParam("gaid", report.gaid);
            addStringParam("dsp", report.adType);
            addStringParam("placementid", report.placementId);
            addStringParam("dcid", report.dcId);
            addStringParam("acctype", report.accType);
            addStringParam("ile", report.installer);
            addIntParam("isPre", report.isPreInstall);
            addIntParam("isBid", report.isBid);
        }
    }

    /**
     * Used for CLOSE and VIDEO_FINISH. It sends the same params as ViewAction plus elapsed, which
     * goes out even when it is 0.
     */
    public class CloseAction extends ReportAction {

        CloseAction(AdReport report) {
            super(report);
            addStringParam("tid", report.triggerId);
            addStringParam("tagId", report.positionId);
            addStringParam("context", buildContextJson(report));
            addStringParam("ex", report.ex);
            addStringParam("apv", report.clientVersion);
            addStringParam("ch", report.channelId);
            addStringParam("opr", report.operator);
            addStringParam("asv", report.sdkVersion);
            addStringParam("gaid", report.gaid);
            addStringParam("dsp", report.adType);
            addStringParam("placementid", report.placementId);
            addStringParam("dcid", report.dcId);
            addStringParam("acctype", report.accType);
            addStringParam("ile", report.installer);
            addIntParam("isPre", report.isPreInstall);
            addIntParam("elapsed", report.elapsed);
            addIntParam("isBid", report.isBid);
        }
    }

    /**
     * Adds adinfo and reason, and unlike ViewAction and CloseAction it sends no ile, isPre or
     * isBid params.
     */
    public class DislikeAction extends ReportAction {

        DislikeAction(AdReport report) {
            super(report);
            addStringParam("tid", report.triggerId);
            addStringParam("tagId", report.positionId);
            addStringParam("context", buildContextJson(report));
            addStringParam("ex", report.ex);
            addStringParam("apv", report.clientVersion);
            addStringParam("ch", report.channelId);
            addStringParam("opr", report.operator);
            addStringParam("asv", report.sdkVersion);
            addStringParam("gaid", report.gaid);
            addStringParam("dsp", report.adType);
            addStringParam("placementid", report.placementId);
            addStringParam("dcid", report.dcId);
            addStringParam("acctype", report.accType);
            addStringParam("adinfo", report.adInfo);
            addStringParam("reason", report.reason);
        }
    }

    /**
     * PAGE_VIEW, VIEW, CLICK, REWARDED_CALL, CLOSE, VIDEO_FINISH and DISLIKE always map to an
     * action. The other listed events map only when AdConfigManager.isLogEventAllowed(event) is
     * true. Unknown events return null and are dropped in send().
     */
    private ReportAction createAction(AdReport report) {
        if (report == null) {
            return null;
        }
        // An empty event yields null, so send drops the report.
        String event = report.event;
        if (TextUtils.isEmpty(event)) {
            return null;
        }
        // Logs the allow check for every event, including those that are mapped without consulting
        // it.
        Log2.info("AdReportTask", "ConfigRequest.containsLogEvent(" + event + ") is " + AdConfigManager.isLogEventAllowed(event));
        ReportAction action = null;
        if (event.equals("PAGE_VIEW")) {
            action = new PageViewAction(report);
        } else if (event.equals("VIEW") ||
                event.equals("CLICK") ||
                event.equals("REWARDED_CALL")) {
            action = new ViewAction(report);
        } else if (event.equals("CLOSE") || event.equals("VIDEO_FINISH")) {
            action = new CloseAction(report);
        } else if (event.equals("DISLIKE")) {
            action = new DislikeAction(report);
        } else if (event.equals("GET_AD") ||
                event.equals("LOAD_AD") ||
                event.equals("LOAD_SUCCESS") ||
                event.equals("NO_FILL_REASON")) {
            if (AdConfigManager.isLogEventAllowed(event)) {
                action = new PageViewAction(report);
            }
        } else if (event.equals("DSP_LOAD")) {
            if (AdConfigManager.isLogEventAllowed(event)) {
                action = new DspLoadAction(report);
            }
        } else if (event.equals("UPDATE_CONFIG")) {
            if (AdConfigManager.isLogEventAllowed(event)) {
                action = new UpdateConfigAction(report);
            }
        } else if (event.equals("DOWNLOAD_FAILED")) {
            if (AdConfigManager.isLogEventAllowed(event)) {
                action = new DownloadFailedAction(report);
            }
        }

        return action;
    }
}
