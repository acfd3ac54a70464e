package com.mi.android.pocolauncher.assistant.cards.cricket.data;

import com.mi.android.pocolauncher.assistant.cards.cricket.bean.CricketResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface CricketApi {
    /**
     * url is the full request address built by CricketRequests.
     */
    @GET
    Call<CricketResponse> fetch(@Url String url);
}
