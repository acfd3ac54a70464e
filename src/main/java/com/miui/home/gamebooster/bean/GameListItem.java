package com.miui.home.gamebooster.bean;

import org.json.JSONObject;

/**
 * One game inside a card.
 */
public class GameListItem {
    public String name;
    /**
     * Place of the game in its card, counted from 1.
     */
    public int gameIndex;
    private String gameLink;
    private String icon;

    public GameListItem(JSONObject json, int gameIndex) {
        this.name = json.optString("name");
        this.gameLink = json.optString("gameLink");
        this.icon = json.optString("icon");
        this.gameIndex = gameIndex;
    }

    public String getName() {
        return name;
    }

    public String getGameLink() {
        return gameLink;
    }

    public String getIcon() {
        return icon;
    }
}
