/*
 * Sends one analytics event whose "action" parameter carries the given code.
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

import com.mi.launcher.analytics.EventBuilder;

public final class OlaAnalytics {
    static void reportAction(int i) {
        EventBuilder.create("MS_Ola").addParam("action", i).send();
        " report ola action :".concat(String.valueOf(i));
    }
}
