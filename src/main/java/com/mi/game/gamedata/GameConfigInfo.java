package com.mi.game.gamedata;

import com.google.gson.annotations.SerializedName;
import com.mi.game.net.RespEnvelope;

/**
 * Answer of get_game: the game list config next to the common response part.
 */
public class GameConfigInfo extends RespEnvelope {

    @SerializedName("game_config")
    private CmGameSdkInfo gameConfig;

    public GameConfigInfo() {
    }

    public CmGameSdkInfo getGameConfig() {
        return gameConfig;
    }

    public void setGameConfig(CmGameSdkInfo gameConfig) {
        this.gameConfig = gameConfig;
    }
}
