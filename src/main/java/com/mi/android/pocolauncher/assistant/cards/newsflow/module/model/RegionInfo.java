package com.mi.android.pocolauncher.assistant.cards.newsflow.module.model;

import android.support.annotation.Keep;

@Keep
public class RegionInfo {
    public String lan;
    public String region;

    /**
     * Empty strings rather than null, so readers of a default instance need no null checks.
     */
    public RegionInfo() {
        this.region = "";
        this.lan = "";
    }

    public RegionInfo(String region, String lan) {
        this.region = region;
        this.lan = lan;
    }
}
