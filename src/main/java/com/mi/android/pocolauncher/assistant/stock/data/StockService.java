package com.mi.android.pocolauncher.assistant.stock.data;

import com.mi.android.pocolauncher.assistant.stock.bean.SearchStockResult;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;

import java.util.List;

import retrofit2.b.f;
import retrofit2.b.i;
import retrofit2.b.t;
import retrofit2.b_2;

/**
 * Paths are relative to the base URL set in StockRequest. Each call takes appKey, nonce and
 * timestamp as query values and the signature in the Sign header.
 */
public interface StockService {
    @f(a = "stocks/recommend")
    b_2<List<Integer>> getRecommendedStocks(@t(a = "appKey") String appKey, @t(a = "count") int count,
            @t(a = "mcc") String mcc, @t(a = "mnc") String mnc,
            @t(a = "nonce") String nonce, @t(a = "timestamp") String timestamp,
            @i(a = "Sign") String sign);

    @f(a = "stocks/quote")
    b_2<List<StockInfo>> getStockQuotes(@t(a = "appKey") String appKey,
            @t(a = "nonce") String nonce, @t(a = "tickerIds") String tickerIds,
            @t(a = "timestamp") String timestamp, @i(a = "Sign") String sign);

    /**
     * Parameters are listed in ascending key order, the same order used when building the signed
     * string for the other endpoints.
     */
    @f(a = "stocks/search")
    b_2<SearchStockResult> searchStocks(@t(a = "appKey") String appKey, @t(a = "keys") String keys,
            @t(a = "mcc") String mcc, @t(a = "mnc") String mnc,
            @t(a = "nonce") String nonce, @t(a = "tickerType") String tickerType,
            @t(a = "timestamp") String timestamp, @i(a = "Sign") String sign);
}
