/*
 * Reports the outcome of an ad click's redirect resolution as an analytics event. Each public
 * entry point first checks jumpControlInfo and then queues the work on the shared cached executor,
 * so callers return at once. On the worker thread, buildCommonJumpAction gathers ad, jump and
 * device fields into one action. The entry point then adds the event name and either the final URL
 * or the error text, and trackAction sends the action with an id type chosen by region. The
 * success and timeout paths honour the sendLog flag, while the exception path only requires
 * jumpControlInfo to be non-null.
 */
package com.miui.msa.internal.adjump;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;

import com.xiaomi.ad.mediationconfig.internal.utils.AndroidUtil;
import com.xiaomi.ad.mediationconfig.internal.utils.TaskRunner;
import com.xiaomi.ad.mediationconfig.internal.utils.ThrowableCaughtRunnable;

import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;

public class AdJumpTracker {
    /**
     * The KEY_ constants are the parameter names of the sent event, so renaming one changes the
     * name under which that value is sent.
     */
    private static final String KEY_VERSION = "asv";
    private static final String KEY_AD_JUMP_VERSION = "v";
    private static final String KEY_ORIGINAL_URL = "source";
    private static final String KEY_JUMP_MODE = "jump_mode";
    private static final String KEY_MODE = "mode";
    private static final String KEY_JUMP_COUNT = "jump_ct";
    private static final String KEY_JUMP_COST = "jump_cost";
    private static final String KEY_FINAL_URL = "destination";
    private static final String KEY_AD_ID = "id";
    private static final String KEY_DOWNLOAD_PKG = "ad_pk";
    private static final String KEY_JUMP_DETAIL = "jump_detail";
    private static final String KEY_EVENT = "e";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_MIUI_VERSION = "miui_version";
    private static final String KEY_JUMP_ERROR = "error";
    private static final String KEY_DSP = "dsp";


    /**
     * 跳转结果上报日志
     * success:跳转成功,exception:跳转异常,timeout:超时
     */
    private static final String EVENT_JUMP_SUCCESS = "jump_success";
    /**
     * Timeouts and exceptions share this event name and differ only in the text sent under
     * KEY_JUMP_ERROR.
     */
    private static final String EVENT_JUMP_FAIL = "jump_fail";

    /**
     * Compared with JumpControlInfo.getSendLog(). Any other value suppresses success and timeout
     * reports, but a null jumpControlInfo lets them through.
     */
    private static final int SHOULD_SENT_LOG = 1;
    /**
     * Tracker config key passed to Analytics.getTracker in trackAction.
     */
    public static final String AD_NEW_SDKEVENT_CONFIG_KEY = "miglobaladsdk_commonapp";

    public static final String EVENT_NAME = "JUMP_STATS_INFO";
    public static final String TRACK_PACKAGE = "com.xiaomi.miglobaladsdk";


    private static final String TAG = "AdJumpTracker";

    /**
     * Skips the report only when control info is present and says not to log. A null
     * jumpControlInfo is still reported, just without the mode fields. jumpReportBean is read on
     * the worker thread, so a null there fails on that thread, not in the caller.
     */
    public static void trackJumpResult(final Context context, final AdInfoBean adInfoBean, final JumpControlInfo jumpControlInfo, final AdJumpReportBean jumpReportBean) {
        if (jumpControlInfo != null && jumpControlInfo.getSendLog() != SHOULD_SENT_LOG) {
            MLog.e(TAG,"no need to trackJumpResult");
            return;
        }
        // The executor keeps the property lookups and the tracker call off the caller's thread,
        // and the caller does not wait for delivery.
        TaskRunner.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "trackJumpResult") {
            @Override
            protected final void execute() {
                MLog.d(TAG,"trackJumpResult");
                trackAction(context,buildCommonJumpAction(context, adInfoBean, jumpControlInfo, jumpReportBean)
                        .addParam(KEY_EVENT, EVENT_JUMP_SUCCESS)
                        .addParam(KEY_FINAL_URL, jumpReportBean.getFinalUrl())
                );

            }
        });
    }

    /**
     * Unlike the other two methods, a null jumpControlInfo drops the report here, and the sendLog
     * flag is not consulted, so failures are reported even when logging is turned off.
     */
    public static void trackJumpException(final Context context, final AdInfoBean adInfoBean, final JumpControlInfo jumpControlInfo, final AdJumpReportBean jumpReportBean) {
        if (jumpControlInfo == null) {
            MLog.e(TAG,"jumpControlInfo is null");
            return;
        }
        TaskRunner.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "trackJumpException") {

            @Override
            protected final void execute() {
                MLog.d(TAG,"trackJumpException");
                trackAction(context,buildCommonJumpAction(context, adInfoBean, jumpControlInfo, jumpReportBean)
                        .addParam(KEY_EVENT, EVENT_JUMP_FAIL)
                        .addParam(KEY_JUMP_ERROR, jumpReportBean.getErrorDescription())
                );
            }
        });
    }


    /**
     * Gated like trackJumpResult but sends the same fail event and error text as
     * trackJumpException, so only the caller's error description tells a timeout apart.
     */
    public static void trackJumpTimeOut(final Context context, final AdInfoBean adInfoBean, final JumpControlInfo jumpControlInfo, final AdJumpReportBean jumpReportBean) {
        if (jumpControlInfo != null && jumpControlInfo.getSendLog() != SHOULD_SENT_LOG) {
            MLog.e(TAG,"no need to trackJumpTimeOut");
            return;
        }
        TaskRunner.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "trackJumpTimeOut") {

            @Override
            protected final void execute() {
                MLog.d(TAG,"trackJumpTimeOut");
                trackAction(context,buildCommonJumpAction(context, adInfoBean, jumpControlInfo, jumpReportBean)
                        .addParam(KEY_EVENT, EVENT_JUMP_FAIL)
                        .addParam(KEY_JUMP_ERROR, jumpReportBean.getErrorDescription())
                );
            }
        });
    }


    /**
     * Builds the fields shared by all three events. Jump mode and mode are added only when control
     * info exists. adInfoBean and jumpReportBean are dereferenced without checks, so both must be
     * non-null. The system version property falls back to "UNKNOWN" when unset.
     */
    private static Action buildCommonJumpAction(final Context context, final AdInfoBean adInfoBean, final JumpControlInfo jumpControlInfo, final AdJumpReportBean jumpReportBean) {
        //创建埋点
        Action reportAction = Actions.newAdAction(EVENT_NAME)
                .addParam(KEY_AD_JUMP_VERSION, SDKConfig.SDK_VERSION.toString())
                .addParam(KEY_VERSION, AndroidUtil.getAppVersion(context));
        if (jumpControlInfo != null) {
            reportAction.addParam(KEY_JUMP_MODE, jumpControlInfo.getJumpMode())
                    .addParam(KEY_MODE, jumpControlInfo.getMode());
        }
        reportAction.addParam(KEY_ORIGINAL_URL, adInfoBean.getLandingPageUrl())
                .addParam(KEY_JUMP_COUNT, jumpReportBean.getJumpCount())
                .addParam(KEY_JUMP_COST, jumpReportBean.getJumpCost())
                .addParam(KEY_AD_ID, adInfoBean.getAdId())
                .addParam(KEY_JUMP_DETAIL, jumpReportBean.getJumpDetail())
                .addParam(KEY_DOWNLOAD_PKG, adInfoBean.getDownloadPackageName())
                .addParam(KEY_DEVICE, Build.DEVICE)
                .addParam(KEY_MIUI_VERSION, SystemProperties.get("ro.miui.ui.version.name", "UNKNOWN"))
                .addParam(KEY_DSP, adInfoBean.getDspName());
        return reportAction;
    }

    private static void trackAction(Context context, Action action) {
        // Sends under TRACK_PACKAGE rather than the host app's package, through the tracker chosen
        // by the config key.
        Analytics.getInstance(context).getTracker(AD_NEW_SDKEVENT_CONFIG_KEY).track(TRACK_PACKAGE, action, getTrackIdType(context));
    }

    /**
     * Picks GAID where the region check allows it and GUID everywhere else.
     */
    private static LogEvent.IdType getTrackIdType(Context context) {
        if (AndroidUtil.isGaidEnableInCurrentRegion(context)) {
            return LogEvent.IdType.TYPE_GAID;
        } else {
            return LogEvent.IdType.TYPE_GUID;
        }
    }

}
