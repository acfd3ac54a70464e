/*
 * Gson-mapped description of one game category: the name to display, its id, the most games it may
 * show and the names of the games to list in it. The show limit is the only field with a setter,
 * so the others keep whatever the JSON supplied.
 */
package com.mi.game.gamedata;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @description 游戏分类信息的model类
 */

@Keep
public class CmGameCategoryInfo {

    @SerializedName("name")
    private String name; // 要显示的游戏分类名
    @SerializedName("id")
    private String id; // 分类id
    @SerializedName("max_show_number")
    private int maxShowNumber; // 该分类最大游戏显示数
    @SerializedName("game_names")
    private List<String> gameNames; // 该分类下要显示的游戏名

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public int getMaxShowNumber() {
        return maxShowNumber;
    }

    public void setMaxShowNumber(int maxShowNumber) {
        this.maxShowNumber = maxShowNumber;
    }

    public List<String> getGameNames() {
        return gameNames;
    }

}
