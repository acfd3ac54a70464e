/*
 * Resolves an ad's landing page to its final address by following redirects one hop at a time, so
 * each hop can be counted and logged. getRedirectUrl sends every request through replaceUA,
 * records each address in a JSON map keyed by hop number, and reports hop count, elapsed time and
 * that map through AdJumpTracker on success or on an exception.
 */
package com.miui.msa.internal.adjump;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解码跳转详情页
 */
public class UrlOkHttpParser {
    private static final String TAG = "UrlOkHttpParser";

    /**
     * The check before each hop lets at most 8 requests run; if the eighth still answers with a
     * redirect, the next pass returns null.
     */
    private static final int MAX_REDIRECTS_CNT = 8; // 最大重定向次数

    /**
     * The old header is removed first so the request carries one User-Agent value instead of two.
     */
    private static Request.Builder replaceUA(Context context, Request.Builder requestBuilder) {
        return requestBuilder
                .removeHeader("User-Agent")
                .addHeader("User-Agent", UserAgentUtils.getDefaultUserAgent(context));
    }

    /**
     * 获取跳转链接
     *
     * @param context         上下文
     * @param bean            广告信息
     * @param jumpControlInfo 跳转控制信息
     * @return 最终跳转链接，超过最大重定向次数或出错时返回 null
     */
    public static String getRedirectUrl(Context context, AdInfoBean bean, JumpControlInfo jumpControlInfo) {
        // Automatic redirects are off so the loop below sees each 3xx response itself rather than
        // OkHttp following it silently.
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).build();

        long jumpStartTime = System.currentTimeMillis();
        String url = null;
        int jumpCount = 0;

        String landingPageUrl = bean.getLandingPageUrl();
        JSONObject jumpDetail = new JSONObject();
        try {
            // Key "0" holds the starting address; each followed Location is stored under the
            // incremented hop count, so "1", "2" and so on.
            jumpDetail.put(String.valueOf(jumpCount), landingPageUrl);
        } catch (JSONException e) {
            MLog.e(TAG, "Put jumpDetail exception", e);
        }
        while (true) {
            if (jumpCount++ >= MAX_REDIRECTS_CNT) {
                return null;
            }
            try {
                // A non-empty address not starting with "http", such as a custom-scheme link, is
                // taken as final without a network call; "https" addresses still pass this prefix
                // test and are requested.
                if (!TextUtils.isEmpty(landingPageUrl) && !landingPageUrl.startsWith("http")) {
                    url = landingPageUrl;
                } else {
                    Call call = client.newCall(replaceUA(context, new Request.Builder().url(landingPageUrl)).build());
                    Response response = call.execute();
                    if (response.isRedirect()) {
                        // 重定向：记录新地址后继续跟随
                        landingPageUrl = response.header("Location");
                        // A relative Location is taken against the address just requested.
                        HttpUrl location = landingPageUrl != null ? response.request().url().resolve(landingPageUrl) : null;
                        // If resolve gives null because the link is malformed, the raw header
                        // value is kept.
                        landingPageUrl = location != null ? location.toString() : landingPageUrl;
                        jumpDetail.put(String.valueOf(jumpCount), landingPageUrl);
                        response.close();
                        call.cancel();
                        continue;
                    }
                    // The final address comes from the response's request, which is the last URL
                    // fetched.
                    url = response.request().url().toString();
                    response.close();
                }
                AdJumpTracker.trackJumpResult(context, bean, jumpControlInfo,
                            AdJumpReportBean.build()
                                    .setJumpCount(jumpCount)
                                    .setJumpCost(System.currentTimeMillis() - jumpStartTime)
                                    .setFinalUrl(landingPageUrl)
                                    .setJumpDetail(jumpDetail.toString()));
                return url;
            } catch (Exception e) {
                Log.e(TAG, "getRedirect e : ", e);
                AdJumpTracker.trackJumpException(context, bean, jumpControlInfo,
                            AdJumpReportBean.build()
                                    .setJumpCount(jumpCount)
                                    .setJumpCost(System.currentTimeMillis() - jumpStartTime)
                                    .setFinalUrl(landingPageUrl)
                                    .setJumpDetail(jumpDetail.toString()));
                return null;
            }
        }
    }
}
