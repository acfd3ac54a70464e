/*
 * Retrofit service that POSTs a string map as the body to autosuggest and emits the parsed
 * AutoSuggestModel.
 */
package com.miui.home.launcher.search.manager;

import com.miui.home.launcher.search.model.AutoSuggestModel;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.POST;

public interface SearchApi {
    @POST("autosuggest")
    Observable<AutoSuggestModel> fetchAutoSuggest(@retrofit2.http.Body Map<String, String> map);
}
