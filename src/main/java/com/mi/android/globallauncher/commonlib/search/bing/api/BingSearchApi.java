package com.mi.android.globallauncher.commonlib.search.bing.api;

import com.mi.android.globallauncher.commonlib.search.bing.bean.BingKeyWordModel;
import com.mi.android.globallauncher.commonlib.search.bing.bean.BingPostBody;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Each POST fills {app_id} and {market} in its path from the matching arguments and sends a
 * BingPostBody as the body.
 */
public interface BingSearchApi {

    /**
     * Fetches from a caller-supplied URL rather than a fixed path.
     */
    @GET
    Observable<Object[]> fetchByUrl(@Url String url);

    /**
     * 获取关键字
     *
     * @param app_id 应用ID
     * @param market 市场
     * @param body   请求体
     */
    @HTTP(method = "POST", path = "trending/{app_id}/{market}", hasBody = true)
    Observable<BingKeyWordModel> postTrending(
            @Path("app_id") String app_id,
            @Path("market") String market,
            @retrofit2.http.Body BingPostBody body);

    /**
     * 关键字可见
     *
     * @param app_id 应用ID
     * @param market 市场
     * @param body   请求体
     */
    @HTTP(method = "POST", path = "feedback/seen/{app_id}/{market}", hasBody = true)
    Observable<Object> postSeenFeedback(
            @Path("app_id") String app_id,
            @Path("market") String market,
            @retrofit2.http.Body BingPostBody body);

    /**
     * 关键字点击
     *
     * @param app_id 应用ID
     * @param market 市场
     * @param body   请求体
     */
    @HTTP(method = "POST", path = "feedback/click/{app_id}/{market}", hasBody = true)
    Observable<Object> postClickFeedback(
            @Path("app_id") String app_id,
            @Path("market") String market,
            @retrofit2.http.Body BingPostBody body);
}
