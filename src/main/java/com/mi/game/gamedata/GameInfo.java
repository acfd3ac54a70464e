/*
 * Gson-mapped record for one game: its ids, name, two icon URLs, a numeric type, raw category
 * config, the H5 launch data and its ad timing config. The no-argument constructor gives every
 * string field an empty default and creates a default ad config, so keys missing from the JSON
 * leave usable values. A JSON null or a null setter argument still overwrites them. equals and
 * hashCode identify a game by its string fields, so instances can be compared or kept in hash sets
 * after parsing.
 */
package com.mi.game.gamedata;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class GameInfo implements Serializable {
    /**
     * String id used for identity in equals and hashCode; the integer server id is not part of
     * identity.
     */
    @SerializedName("game_id")
    private String gameId;
    @SerializedName("game_id_server")
    private int gameIdServer;
    @SerializedName("isBQGame")
    private boolean isBQGame;
    @SerializedName("game_name")
    private String name;
    @SerializedName("game_icon_url")
    private String iconUrl;

    public String getGameIconUrl() {
        return gameIconUrl;
    }

    public void setGameIconUrl(String gameIconUrl) {
        this.gameIconUrl = gameIconUrl;
    }

    /**
     * Square icon, kept apart from iconUrl; both take part in equals, so two records with the same
     * id and name but different icons are not equal.
     */
    @SerializedName("game_icon_url_square")
    private String gameIconUrl; // 正方形图标
    /**
     * The three UI flags have no key annotation and are usually set by callers after parsing
     * rather than read from the feed.
     */
    private boolean isLastPlayed;
    private boolean isNew;
    private boolean isRecommend;
    @SerializedName("type")
    private int type;
    /**
     * Kept as a raw JsonObject, so its contents are not checked or typed at parse time.
     */
    @SerializedName("cat_cfg")
    private JsonObject catCfg;
    @SerializedName("h5Game")
    private H5Game h5Game;

    @SerializedName("h5GameADConfig")
    private H5GameADConfig h5GameADConfig;
    @SerializedName("game_type")
    private String gameType;
    /**
     * Boxed Boolean, so a missing key stays null and can be told apart from an explicit false.
     */
    @SerializedName("haveSetState")
    private Boolean haveSetState;

    /**
     * Gson runs this constructor because it has no arguments, so these values are the defaults for
     * absent keys; type defaults to 1.
     */
    public GameInfo() {
        this.gameId = "";
        this.gameIdServer = 0;
        this.name = "";
        this.iconUrl = "";
        this.gameIconUrl = ""; // 正方形图标
        this.type = 1;
        this.h5GameADConfig = new H5GameADConfig();
        this.gameType = "";
    }

    public final String getGameId() {
        return this.gameId;
    }

    public final void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public final int getGameIdServer() {
        return this.gameIdServer;
    }

    public final void setGameIdServer(int gameIdServer) {
        this.gameIdServer = gameIdServer;
    }

    public final boolean isBQGame() {
        return this.isBQGame;
    }

    public final void setBQGame(boolean isBQGame) {
        this.isBQGame = isBQGame;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final boolean isLastPlayed() {
        return this.isLastPlayed;
    }

    public final void setLastPlayed(boolean isLastPlayed) {
        this.isLastPlayed = isLastPlayed;
    }

    public final boolean isNew() {
        return this.isNew;
    }

    public final void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public final boolean isRecommend() {
        return this.isRecommend;
    }

    public final void setRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final JsonObject getCatCfg() {
        return this.catCfg;
    }

    public final void setCatCfg(JsonObject catCfg) {
        this.catCfg = catCfg;
    }

    public final H5Game getH5Game() {
        return this.h5Game;
    }

    public final void setH5Game(H5Game h5Game) {
        this.h5Game = h5Game;
    }

    public final H5GameADConfig getH5GameADConfig() {
        return this.h5GameADConfig;
    }

    public final void setH5GameADConfig(H5GameADConfig h5GameADConfig) {
        this.h5GameADConfig = h5GameADConfig;
    }

    public final String getGameType() {
        return this.gameType;
    }

    public final void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public final Boolean getHaveSetState() {
        return this.haveSetState;
    }

    public final void setHaveSetState(Boolean haveSetState) {
        this.haveSetState = haveSetState;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GameInfo) {
            return (this.gameId.equals(((GameInfo) obj).gameId)
                    && this.name.equals(((GameInfo) obj).name)
                    && this.iconUrl.equals(((GameInfo) obj).iconUrl)
                    && this.gameIconUrl.equals(((GameInfo) obj).gameIconUrl));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes only name and gameId, which are a subset of the fields equals compares, so equal
        // records always get equal hashes. With both fields empty the result is (20*31+0)*31+0 =
        // 19220.
        int result = 20;
        result = result * 31 + this.name.hashCode();
        result = result * 31 + this.gameId.hashCode();
        return result;
    }
}
