/*
 * Resolves a landing page URL to the link a click should finally open, and reports it once. parse
 * records the start URL and either ends at once or loads it in a script-enabled WebView whose
 * client records each redirect. finish reports the count, time, final URL and numbered redirect
 * list to AdJumpTracker, tears the WebView down and calls the listener.
 */
package com.miui.msa.internal.adjump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Follows a landing page's redirects, script ones included, in a hidden WebView. The first URL that
 * is not http(s), or that points at the store's web pages, is the result; otherwise the page the
 * WebView settles on is. The listener is told once, on the thread that called parse (the main
 * thread, as WebView requires).
 */
public class UrlWebViewParser {
    private static final String TAG = "UrlWebViewParser";

    public interface ParsedUrlFinishedListener {
        void onGetGooglePlayUrlFinished(String finalUrl);
    }

    private final Context mContext;
    private final AdInfoBean mAdInfoBean;
    private final JumpControlInfo mJumpControlInfo;
    private final ParsedUrlFinishedListener mListener;
    /**
     * Maps each visited URL's order, as a string key, to that URL.
     */
    private final JSONObject mJumpDetail = new JSONObject();
    private WebView mWebView;
    private int mJumpCount;
    private long mStartTime;
    private boolean mFinished;

    public UrlWebViewParser(Context context, AdInfoBean adInfoBean, JumpControlInfo jumpControlInfo,
            ParsedUrlFinishedListener listener) {
        mContext = context;
        mAdInfoBean = adInfoBean;
        mJumpControlInfo = jumpControlInfo;
        mListener = listener;
    }

    /**
     * An empty URL is only logged: nothing is tracked and the listener is not called.
     */
    public void parse(String url) {
        mStartTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(url)) {
            MLog.e(TAG, "url is empty");
            return;
        }
        putDetail(url);
        if (isFinalUrl(url)) {
            finish(url);
            return;
        }
        mWebView = new WebView(mContext);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUserAgentString(UserAgentUtils.getDefaultUserAgent(mContext));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                putDetail(newUrl);
                if (isFinalUrl(newUrl)) {
                    finish(newUrl);
                    return true;
                }
                // Returning false lets the WebView follow the redirect itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                super.onPageFinished(view, finishedUrl);
                // Also runs after a final URL was caught; mFinished turns that second call away,
                // so the finished page is used only when no final URL came first.
                finish(finishedUrl);
            }
        });
        mWebView.loadUrl(url);
    }

    private void putDetail(String url) {
        try {
            // The key is the visit number: a start URL and two redirects give keys "0", "1", "2"
            // and leave mJumpCount at 3.
            mJumpDetail.put(String.valueOf(mJumpCount++), url);
        } catch (Exception e) {
            MLog.e(TAG, "Put jumpDetail exception", e);
        }
    }

    private static boolean isFinalUrl(String url) {
        // Any non-http scheme counts as final; the "http" prefix also matches https links, which
        // stay non-final unless they are on the store's web host.
        return !url.startsWith("http") || url.startsWith("https://play.google.com")
                || url.startsWith("http://play.google.com");
    }

    private void finish(String finalUrl) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        MLog.i(TAG, "finalUrl: " + finalUrl);
        // The jump count subtracts one because the start URL also took a key; with keys 0 to 2 it
        // reports 2.
        AdJumpTracker.trackJumpResult(mContext, mAdInfoBean, mJumpControlInfo,
                AdJumpReportBean.build().setJumpCount(mJumpCount - 1)
                        .setJumpCost(System.currentTimeMillis() - mStartTime)
                        .setFinalUrl(finalUrl).setJumpDetail(mJumpDetail.toString()));
        if (mWebView != null) {
            // Destroyed after this callback returns, not from inside the WebView's own callback.
            final WebView webView = mWebView;
            // Cleared first so the field no longer points at a WebView that is about to be
            // destroyed.
            mWebView = null;
            webView.stopLoading();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                }
            });
        }
        if (mListener != null) {
            mListener.onGetGooglePlayUrlFinished(finalUrl);
        }
    }
}
