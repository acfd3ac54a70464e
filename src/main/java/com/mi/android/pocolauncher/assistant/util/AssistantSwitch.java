package com.mi.android.pocolauncher.assistant.util;

import com.mi.android.globallauncher.commonlib.SystemUtil;

/**
 * Lets code without a Context ask whether a card of the assistant screen is on.
 */
public final class AssistantSwitch {

    private AssistantSwitch() {
    }

    /**
     * True when the card with this key is available here (region, cloud state) and switched on.
     */
    public static boolean isEnabled(String cardKey) {
        return CardStatusUtils.isCardVisible(SystemUtil.getNormalBaseContext(), cardKey);
    }
}
