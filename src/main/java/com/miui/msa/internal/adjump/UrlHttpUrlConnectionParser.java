/*
 * Follows an ad URL's HTTP redirects by hand with HttpURLConnection, one hop at a time, and
 * reports the outcome through AdJumpTracker. attributeUrl starts from the click-tracking URL and
 * getRedirectUrl from the landing page URL, and both return null when control info is missing.
 * redirectUrl follows 3xx responses for up to fifteen hops and records each hop in a numbered JSON
 * detail. It stops early at a Location whose scheme is not http and returns that value; otherwise
 * it returns the last connection's address. Every call blocks on network I/O, so it must not run
 * on the main thread.
 */
package com.miui.msa.internal.adjump;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UrlHttpUrlConnectionParser {

    private static final String TAG = "UrlHttpUrlConnectionParser";

    /**
     * Checked against responseCode / 100, so every status from 300 to 399 counts as a redirect,
     * 304 included.
     */
    private static final int REDIRECT_CODE = 3;

    /** 最大重定向次数 */
    private static final int MAX_REDIRECT_COUNT = 15;
    /** HttpConnection超时时间：10s */
    private static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 10000;
    /** HttpRead超时时间：20s */
    private static final int DEFAULT_HTTP_READ_TIMEOUT = 20000;

    public static String attributeUrl(Context context, AdInfoBean adInfoBean, JumpControlInfo controlInfo) {
        if (controlInfo == null) {
            return null;
        }
        return redirectUrl(context, controlInfo.getClickTrackUrl(), adInfoBean, controlInfo);
    }


    public static String getRedirectUrl(Context context, AdInfoBean adInfoBean, JumpControlInfo controlInfo) {
        if (controlInfo == null) {
            return null;
        }
        return redirectUrl(context, adInfoBean.getLandingPageUrl(), adInfoBean, controlInfo);
    }


    private static String redirectUrl(Context context, String originalUrl, AdInfoBean adInfoBean, JumpControlInfo controlInfo) {
        if (TextUtils.isEmpty(originalUrl)) {
            MLog.e(TAG, "originalUrl is null");
            return null;
        }

        String finalUrl = null;
        int count = 0;
        JSONObject jumpDetail = new JSONObject();
        long startTime = System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = createConnection(originalUrl);
            int responseCode = conn.getResponseCode();
            String redirectUrl;
            //3xx重定向
            while ((responseCode / 100 == REDIRECT_CODE) && count < MAX_REDIRECT_COUNT) {
                // A 3xx without Location leaves this null. The next createConnection then throws,
                // and the jump is reported as an exception.
                redirectUrl = conn.getHeaderField("Location");
                // A relative Location is taken against the address just requested.
                if (!TextUtils.isEmpty(redirectUrl) && Uri.parse(redirectUrl).getScheme() == null) {
                    redirectUrl = new URL(conn.getURL(), redirectUrl).toString();
                }

                //重定向URL非空且不是http链接
                if (!TextUtils.isEmpty(redirectUrl) && !redirectUrl.startsWith("http")) {
                    MLog.i(TAG, "redirectUrl: " + redirectUrl);
                    AdJumpTracker.trackJumpResult(context, adInfoBean, controlInfo,
                            AdJumpReportBean.build().setJumpCount(count).setJumpCost(System.currentTimeMillis() - startTime)
                                    .setFinalUrl(redirectUrl).setJumpDetail(jumpDetail.toString()));
                    return redirectUrl;
                }
                // The hop is counted and recorded before it is followed, and detail keys start at
                // 1.
                count++;
                jumpDetail.put(String.valueOf(count), redirectUrl);
                // Each hop's connection is closed before the next opens; the finally block closes
                // whichever connection is current when the method exits.
                conn.disconnect();
                conn = createConnection(redirectUrl);
                responseCode = conn.getResponseCode();
            }

            // The last connection's address is the result, and it may still be a 3xx when the hop
            // cap was reached.
            finalUrl = conn.getURL().toString();
            AdJumpTracker.trackJumpResult(context, adInfoBean, controlInfo,
                    AdJumpReportBean.build().setJumpCount(count).setJumpCost(System.currentTimeMillis() - startTime)
                            .setFinalUrl(finalUrl).setJumpDetail(jumpDetail.toString()));
            MLog.i(TAG, "finalUrl: " + finalUrl);
        } catch (Exception e) {
            MLog.e(TAG, "getRedirectUrl exception", e);
            // The failure report keeps the hop count and detail gathered before the exception.
            AdJumpTracker.trackJumpException(context, adInfoBean, controlInfo,
                    AdJumpReportBean.build().setJumpCount(count).setJumpCost(System.currentTimeMillis() - startTime)
                            .setFinalUrl(finalUrl).setJumpDetail(jumpDetail.toString()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return finalUrl;
    }

    private static HttpURLConnection createConnection(String url) throws IOException {
        MLog.i(TAG, "createConnection: " + url);
        HttpURLConnection conn = (HttpURLConnection) (new URL(url).openConnection());
        conn.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
        conn.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
        // With automatic redirects off, every hop reaches the loop, where it is counted and
        // checked.
        conn.setInstanceFollowRedirects(false);
        return conn;
    }
}
