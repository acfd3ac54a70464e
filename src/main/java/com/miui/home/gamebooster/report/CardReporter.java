package com.miui.home.gamebooster.report;

import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.gamebooster.bean.BannerCardBean;

/**
 * Analytics events of the game center list as the user scrolls it.
 */
public final class CardReporter {

    public static void reportListShown() {
        EventBuilder.create("Game_Card_List_Show").send();
    }

    /**
     * The user has scrolled to the last card.
     */
    public static void reportListEnd() {
        EventBuilder.create("Game_Card_List_End").send();
    }

    public static void reportCardShown(int position, BannerCardBean card) {
        EventBuilder.create("Game_Card_Show")
                .addParam("position", position)
                .addParam("card_index", card.index)
                .addParam("card_title", card.title == null ? "" : card.title)
                .addParam("card_type", card.type)
                .send();
    }
}
