/*
 * Static helpers that build and send named analytics events through EventBuilder: a game click (id
 * and source number), screen entry (source), time spent (id and time) and a show event with no
 * parameters.
 */
package com.mi.android.pocolauncher.assistant.cards.game.util;

import com.mi.launcher.analytics.EventBuilder;

public final class GameAnalytics {
    /**
     * GameCardPresenter passes the literal 1 as its click source, which matches SOURCE_CARD.
     */
    public static int SOURCE_CARD = 1;
    public static int SOURCE_LIST = 2;

    public static void reportGameClick(String gameId, int source) {
        EventBuilder.create("MS_Games_Click").addParam("source", source).addParam("id", gameId).send();
    }

    public static void reportGameEnter(int source) {
        EventBuilder.create("MS_Games_Enter").addParam("source", source).send();
    }

    public static void reportGameTime(String gameId, long timeSpent) {
        EventBuilder.create("MS_Games_time").addParam("time", timeSpent).addParam("id", gameId).send();
    }

    public static void reportGameShow() {
        EventBuilder.create("MS_Games_Show").send();
    }
}
