package com.miui.home.launcher.search.model;

import java.util.List;

/**
 * Gson model of the auto-suggest reply: the query it answers and the suggested search strings.
 */
public class AutoSuggestModel {
    private String query;
    private List<String> results;

    public String getQuery() {
        return query;
    }

    public List<String> getResults() {
        return results;
    }
}
