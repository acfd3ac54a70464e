package com.mi.android.pocolauncher.assistant.cards.game.model.entity;

import android.support.annotation.Keep;

import com.mi.game.gamedata.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the game list, as defined in assets/game.json: its type (1 hot, 2 new;
 * Integer.MAX_VALUE for the trailing group of the other games) and the ids of its games.
 * gameList is filled with the matching games after loading.
 */
@Keep
public class GameGroup {
    private int type;
    private List<String> gameIds = new ArrayList<>();
    private List<GameInfo> gameList = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getGameIds() {
        return gameIds;
    }

    public List<GameInfo> getGameList() {
        return gameList;
    }
}
