package com.miui.home.gamebooster.analytics;

import com.mi.launcher.analytics.EventBuilder;

/**
 * Analytics events of the game center.
 */
public final class GameCardTracker {

    public static void trackPageOpen() {
        EventBuilder.create("Page_View").addParam("page_name", "game_center").send();
    }

    public static void trackLoadFailed() {
        EventBuilder.create("Game_Center_Load_Failed").send();
    }

    /**
     * itemIndex counts from 1; a click on the card itself is reported with an empty item name and
     * item index 1.
     */
    public static void trackCardClick(int cardIndex, String cardTitle, int cardType, String itemName, int itemIndex) {
        EventBuilder.create("Game_Card_Click")
                .addParam("card_index", cardIndex)
                .addParam("card_title", cardTitle)
                .addParam("card_type", cardType)
                .addParam("item_name", itemName)
                .addParam("item_index", itemIndex)
                .send();
    }
}
