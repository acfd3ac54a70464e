/*
 * Retrofit declaration of the news timeline GET; every fetch parameter, the signature included,
 * travels as a query string entry.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow.api;

import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.NewsFlowItem;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface NewsFlowService {
    @GET("/newsfeed/doc/v1/timeline/inverted")
    Call<NewsFlowItem> getInvertedTimeline(@QueryMap Map<String, String> params);

}
