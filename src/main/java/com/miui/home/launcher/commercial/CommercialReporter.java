package com.miui.home.launcher.commercial;

import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.launcher.FolderInfo;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;

/**
 * Analytics of the folder recommendations: which kind of folder a user opened, and which showed
 * recommended apps.
 */
public final class CommercialReporter {
    private CommercialReporter() {
    }

    /**
     * The kind of folder for the "source" of folder events.
     */
    public static String getFolderSource(FolderInfo folder) {
        if (folder.isRecommendFolder()) {
            return "recommend";
        }
        if (folder.isGameFolder()) {
            return "game";
        }
        if (folder.isGoogleFolder()) {
            return "google";
        }
        return folder.isCommunicationFolder() ? "communication" : "normal";
    }

    /**
     * An open folder has bound its recommendations: a page view of the folder's ad placement.
     */
    public static void report(FolderInfo folder) {
        if (folder.isSelected) {
            AdReportHelper.reportPV(folder.getStatVersion());
            reportRecommendShow(folder);
        }
    }

    /**
     * Recommendations were shown in folder, or in the drawer search when folder is null.
     */
    public static void reportRecommendShow(FolderInfo folder) {
        EventBuilder.create("Recommend_Show").addParam("source", folder == null ? "search" : getFolderSource(folder)).send();
    }
}
