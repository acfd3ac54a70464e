/*
 * Holds one utility-app entry from the remote config. The card view fills it through
 * GsonUtils.parseJsonArray. The field names serve as the parsed keys, and @Keep keeps shrinking
 * from renaming them. The getters expose title, url_action and url_icon under app-oriented names.
 * The id has no setter.
 */
package com.mi.android.pocolauncher.assistant.cards.utilities.mode;

import android.support.annotation.Keep;

@Keep
public class UtilitiesModel {
    private int id;
    private String title;
    private String desc;
    private String url_action;// App Launches URI route
    private String url_icon;
    public int getId(){
        return id;
    }

    public String getAppName() {
        return title;
    }

    public String getAppDesc() {
        return desc;
    }

    public String getAppLaunchUrl() {
        return url_action;
    }

    public void setAppName(String name) {
        title = name;
    }

    public void setAppDesc(String desc) {
        this.desc = desc;
    }

    public void setAppLaunchUrl(String url) {
        url_action = url;
    }

    public void setIconUrl(String url) {
        url_icon =url;
    }

    public String getIconUrl() {
        return url_icon;
    }
}
