/*
 * Static entry points that build AdReport objects for dislike and page-view events. Every report
 * goes through report, which drops it when ads are disabled for the EU region and otherwise starts
 * an asynchronous AdReportTask. Page-view reports read the request record that PvReportManager
 * keeps for the position id and measure the time from that request to the page view.
 */
package com.xiaomi.miglobaladsdk.report;

import android.text.TextUtils;

import com.miui.zeus.logger.Log2;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.utils.Commons;

public class AdReportHelper {
    /**
     * Null reports are ignored. send returns at once, and the fields are filled and tracked on a
     * pool thread.
     */
    public static void report(AdReport report) {
        if (!MiAdManager.isAdEnableInEURegion()) {
            return;
        }
        if (report != null) {
            Log2.info("AdReportHelper", "reportEvent: " + report.event);
            new AdReportTask(MiAdManager.getContext(), report).send();
        }
    }

    public static void reportDislike(String pid, String key, String extra) {
        // No report is made for an empty position id. Each dislike gets a freshly obtained trigger
        // id, not the one from the ad request.
        if (!TextUtils.isEmpty(pid)) {
            String triggerId = Commons.obtainTriggerId();
            report(new AdReport.AdReportBuilder()
                    .setEvent("DISLIKE")
                    .setPositionId(pid)
                    .setTriggerId(triggerId)
                    .setCustomKey(key)
                    .setCustomValue(extra)
                    .build());
        }
    }

    public static void reportPV(String pid) {
        reportPvBasic(pid);
    }

    public static void reportCustomPV(String pid, String key, String extra) {
        reportPvInternal(pid, key, extra);
    }

    private static void reportPvBasic(String pid) {
        reportPvInternal(pid, null, null);
    }

    /**
     * Records the PV time first, then looks up the request record. For example, a request time of
     * 1000 and a PV time of 1350 give cost 350 with the stored trigger id. With no record or a
     * null record, cost is 0 and the trigger id is null.
     */
    private static void reportPvInternal(String pid, String key, String extra) {
        PvReportManager pvReportManager = PvReportManager.getInstance();
        long pvTime = System.currentTimeMillis();
        pvReportManager.putPvTime(pid, pvTime);
        if (!pvReportManager.containsRequest(pid)) {
            Log2.d("AdReportHelper", "reportPVInternal: reqMap don't contain key " + pid + ", report invalid pv");
            reportPvCost(pid, 0, null, key, extra);
            return;
        }
        PvReportManager.PvRecord bean = pvReportManager.getRequestInfo(pid);
        if (bean == null) {
            Log2.d("AdReportHelper", "reportPVInternal: requestInfoBean is null " + pid + ", report invalid pv");
            reportPvCost(pid, 0, null, key, extra);
            return;
        }
        long reqTime = bean.getRequestTime();
        String triggerId = bean.getTriggerId();
        long cost = pvTime - reqTime;
        Log2.d("AdReportHelper", "reportPVInternal: cost=" + cost + ", pvTime=" + pvTime + ", reqTime=" + reqTime);
        reportPvCost(pid, cost, triggerId, key, extra);
        // After the report is queued, the request record is cleared and the PV time is reset to 0.
        pvReportManager.putRequestInfo(pid, null);
        pvReportManager.putPvTime(pid, 0L);
    }

    private static void reportPvCost(String pid, long costTime, String triggerId, String key, String extra) {
        Log2.d("AdReportHelper", "reportPVCost: positionId=" + pid
                + ", cost=" + costTime + ", triggerId=" + triggerId + ", key=" + key + ", value=" + extra);
        AdReport.AdReportBuilder builder = new AdReport.AdReportBuilder()
                .setEvent("PAGE_VIEW")
                .setPositionId(pid)
                .setTriggerId(triggerId)
                .setCost(costTime);
        // The custom key and value are set only when key is non-null; PageViewAction then places
        // them in the context JSON.
        if (key != null) {
            builder = builder.setCustomKey(key)
                    .setCustomValue(extra);
        }
        AdReport report = builder.build();
        report(report);
    }
}
