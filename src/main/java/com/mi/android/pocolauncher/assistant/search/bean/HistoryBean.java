package com.mi.android.pocolauncher.assistant.search.bean;

import android.support.annotation.Keep;

/**
 * One past search key, stored as JSON in the search history.
 */
@Keep
public class HistoryBean {
    private String key;

    public HistoryBean(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
