/*
 * Gson-mapped wrapper around the game list read from the "game_lists" key, plus a flag recording
 * whether the list came from a remote source. The flag has no JSON key annotation, so callers
 * normally set it through the constructor or setter.
 */
package com.mi.game.gamedata;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class CmGameSdkInfo {
    @SerializedName("game_lists")
    private List<GameInfo> gameList;
    /**
     * Gson would still fill this from a JSON key named "isFromRemote" if one appeared, because
     * unannotated non-transient fields are matched by field name.
     */
    private boolean isFromRemote;

    public final List<GameInfo> getGameList() {
        return this.gameList;
    }

    public final void setGameList(List<GameInfo> gameList) {
        this.gameList = gameList;
    }

    public final boolean isFromRemote() {
        return this.isFromRemote;
    }

    public final void setFromRemote(boolean isFromRemote) {
        this.isFromRemote = isFromRemote;
    }

    public CmGameSdkInfo(List<GameInfo> gameList, boolean isFromRemote) {
        this.gameList = gameList;
        this.isFromRemote = isFromRemote;

    }
}
