package com.miui.home.gamebooster.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of the game center: its type, place, title, link and games.
 */
public class BannerCardBean {
    /**
     * Set when the JSON entry could not be read; such cards are dropped.
     */
    public boolean unjson;
    public boolean isFirst;
    public boolean isLast;
    public int index;
    public String title;
    @CardType.Type
    public int type;
    private String link;
    /**
     * Picture of a post or image card.
     */
    private String image;
    private List<GameListItem> gameList = new ArrayList<>();

    /**
     * A card made on the device, such as the user guide (type 0).
     */
    public BannerCardBean(@CardType.Type int type) {
        this.type = type;
    }

    public BannerCardBean(JSONObject json) {
        try {
            type = json.getInt("type");
            index = json.optInt("index");
            title = json.optString("title");
            link = json.optString("link");
            image = json.optString("image");
            JSONArray games = json.optJSONArray("gameList");
            if (games != null) {
                for (int i = 0; i < games.length(); i++) {
                    gameList.add(new GameListItem(games.getJSONObject(i), i + 1));
                }
            }
        } catch (JSONException e) {
            unjson = true;
        }
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public List<GameListItem> getGameList() {
        return gameList;
    }

    /**
     * True when the card cannot be shown: its type has no layout, or it is a list card without
     * games.
     */
    public boolean invalidData() {
        switch (type) {
            case CardType.USER_GUIDE:
            case CardType.BIG_POST:
            case CardType.SMALL_POST:
            case CardType.PURE_IMAGE:
            case CardType.PURE_TITLE:
                return false;
            case CardType.HORIZONTAL_LIST:
            case CardType.VERTICAL_LIST:
            case CardType.H5_ONE_ROW_LIST:
            case CardType.H5_TWO_ROW_LIST:
            case CardType.H5_TORRENT_LIST:
                return gameList.isEmpty();
            default:
                return true;
        }
    }
}
