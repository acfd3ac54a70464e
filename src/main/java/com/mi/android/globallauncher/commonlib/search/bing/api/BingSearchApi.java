package com.mi.android.globallauncher.commonlib.search.bing.api;

import com.mi.android.globallauncher.commonlib.search.bing.bean.BingKeyWordModel;
import com.mi.android.globallauncher.commonlib.search.bing.bean.BingPostBody;

import io.reactivex.i;

import retrofit2.b.f;
import retrofit2.b.h;
import retrofit2.b.s;
import retrofit2.b.x;

/**
 * Each POST fills {app_id} and {market} in its path from the matching arguments and sends a
 * BingPostBody as the body.
 */
public interface BingSearchApi {

    /**
     * Fetches from a caller-supplied URL rather than a fixed path.
     */
    @f
    i<Object[]> fetchByUrl(@x String url);

    /**
     * 获取关键字
     *
     * @param app_id 应用ID
     * @param market 市场
     * @param body   请求体
     */
    @h(a = "POST", b = "trending/{app_id}/{market}", c = true)
    i<BingKeyWordModel> postTrending(
            @s(a = "app_id") String app_id,
            @s(a = "market") String market,
            @retrofit2.b.a BingPostBody body);

    /**
     * 关键字可见
     *
     * @param app_id 应用ID
     * @param market 市场
     * @param body   请求体
     */
    @h(a = "POST", b = "feedback/seen/{app_id}/{market}", c = true)
    i<Object> postSeenFeedback(
            @s(a = "app_id") String app_id,
            @s(a = "market") String market,
            @retrofit2.b.a BingPostBody body);

    /**
     * 关键字点击
     *
     * @param app_id 应用ID
     * @param market 市场
     * @param body   请求体
     */
    @h(a = "POST", b = "feedback/click/{app_id}/{market}", c = true)
    i<Object> postClickFeedback(
            @s(a = "app_id") String app_id,
            @s(a = "market") String market,
            @retrofit2.b.a BingPostBody body);
}
