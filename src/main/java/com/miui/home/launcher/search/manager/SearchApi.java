package com.miui.home.launcher.search.manager;

import com.miui.home.launcher.search.model.AutoSuggestModel;

import io.reactivex.i;

import java.util.Map;

import retrofit2.b.o;

/**
 * The path autosuggest resolves against the base URL set in SearchManager. The map is sent as the
 * request body.
 */
public interface SearchApi {
    @o(a = "autosuggest")
    i<AutoSuggestModel> fetchAutoSuggest(@retrofit2.b.a Map<String, String> map);
}
