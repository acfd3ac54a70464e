/*
 * One row of the game card list: a type tag (game, add button or loading placeholder) and, for
 * TYPE_GAME rows, the game to show.
 */
package com.mi.android.pocolauncher.assistant.cards.game.model.entity;

import com.mi.game.gamedata.GameInfo;

public final class GameListItem2 {
    public static int TYPE_GAME = 0;
    public static int TYPE_ADD = 1;
    public static int TYPE_LOADING = 2;

    public int type;
    public GameInfo gameInfo;

    public GameListItem2(int type, GameInfo info) {
        this.type = type;
        this.gameInfo = info;
    }

    /**
     * Used for rows that show no game; gameInfo stays null.
     */
    public GameListItem2(int i) {
        this.type = i;
    }
}
