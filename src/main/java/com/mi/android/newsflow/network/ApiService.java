package com.mi.android.newsflow.network;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ApiService {
    /**
     * Every parameter, including the MD5 sign built by QueryParams, travels in the query map.
     */
    @GET("/newsfeed/doc/v1/timeline/inverted")
    Observable<NewsResponse> fetchNews(@QueryMap Map<String, String> params);
}
