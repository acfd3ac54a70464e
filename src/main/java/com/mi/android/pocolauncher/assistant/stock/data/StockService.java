/*
 * Declares three GET endpoints, relative to the Retrofit base URL, for recommended ticker ids,
 * quotes and search. Each one takes the app key, nonce and timestamp as query values and the
 * signature as a Sign header. The caller must compute that signature over the same values, joined
 * in ascending key order.
 */
package com.mi.android.pocolauncher.assistant.stock.data;

import com.mi.android.pocolauncher.assistant.stock.bean.SearchStockResult;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.Call;

public interface StockService {
    /**
     * count is sent as a decimal query value, and the body is decoded by whichever converter the
     * Retrofit instance was built with.
     */
    @GET("stocks/recommend")
    Call<List<Integer>> getRecommendedStocks(@Query("appKey") String appKey, @Query("count") int count,
            @Query("mcc") String mcc, @Query("mnc") String mnc,
            @Query("nonce") String nonce, @Query("timestamp") String timestamp,
            @Header("Sign") String sign);

    @GET("stocks/quote")
    Call<List<StockInfo>> getStockQuotes(@Query("appKey") String appKey,
            @Query("nonce") String nonce, @Query("tickerIds") String tickerIds,
            @Query("timestamp") String timestamp, @Header("Sign") String sign);

    @GET("stocks/search")
    Call<SearchStockResult> searchStocks(@Query("appKey") String appKey, @Query("keys") String keys,
            @Query("mcc") String mcc, @Query("mnc") String mnc,
            @Query("nonce") String nonce, @Query("tickerType") String tickerType,
            @Query("timestamp") String timestamp, @Header("Sign") String sign);
}
