/*
 * Sends analytics events through EventBuilder and holds a small language-code table. trackSourceA
 * uses SHOW_ACTION and trackSourceB uses ADD_ACTION, and both add a "source" param of 1 when the
 * flag is true and 2 when it is false.
 */
package com.mi.android.newsflow.analytics;

import com.mi.android.globallauncher.commonlib.util.Constants;
import com.mi.launcher.analytics.EventBuilder;

import java.util.HashMap;

public final class NewsFlowAnalytics {
    /**
     * Maps language codes to integer ids. The static block below fills it once, when the class
     * loads.
     */
    private static HashMap<String, Integer> languageIds = new HashMap<>();

    static {
        languageIds.put("en", 1);
        languageIds.put("ta", 2);
        languageIds.put("hi", 3);
        languageIds.put("mr", 4);
    }

    public static void trackSourceA(boolean b) {
        EventBuilder.create(Constants.NotificationConstants.ActionNames.SHOW_ACTION)
                .addParam("source", b ? 1 : 2)
                .send();
    }

    public static void trackSourceB(boolean b) {
        EventBuilder.create(Constants.NotificationConstants.ActionNames.ADD_ACTION)
                .addParam("source", b ? 1 : 2)
                .send();
    }
}
