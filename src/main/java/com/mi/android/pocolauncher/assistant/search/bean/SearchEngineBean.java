/*
 * Holds one search engine's id and the Android resource ids for its name, its light and dark icons
 * and its configuration string array. SearchEngineInfo builds these beans and uses the config
 * array to form search URLs.
 */
package com.mi.android.pocolauncher.assistant.search.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class SearchEngineBean implements Serializable {
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private int id;
    private int nameRes;
    private int iconLightRes;
    private int iconDarkRes;
    /**
     * Id of a string-array resource. SearchEngineInfo.updateConfig reads entries 3 and 5 as URL
     * templates and entry 4 as the input encoding.
     */
    private int configRes;

    public SearchEngineBean(int id, int nameRes, int iconLightRes, int iconDarkRes, int configRes) {
        this.id = id;
        this.nameRes = nameRes;
        this.iconLightRes = iconLightRes;
        this.iconDarkRes = iconDarkRes;
        this.configRes = configRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }

    public int getIconLightRes() {
        return iconLightRes;
    }

    public void setIconDarkRes(int iconDarkRes) {
        this.iconDarkRes = iconDarkRes;
    }

    public void setIconLightRes(int iconLightRes) {
        this.iconLightRes = iconLightRes;
    }

    public int getIconDarkRes() {
        return iconDarkRes;
    }

    public int getConfigRes() {
        return configRes;
    }

    public void setConfigRes(int configRes) {
        this.configRes = configRes;
    }
}
