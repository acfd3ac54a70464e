/*
 * WebViewClient that tracks whether the current page load failed and reports load start, success,
 * error or no network to a PageListener. hasError is reset on each page start and set by
 * main-frame errors and SSL errors. onPageFinished reports success only when the network is
 * connected and no error was seen. The static loadJs helper runs a script in a WebView.
 */
package com.mi.game.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mi.game.util.NetworkUtils2;
import com.mi.game.util.SdkGlobals;

public final class MyWebViewClient extends WebViewClient {

    /**
     * Every page callback uses this without a null check, so the constructor must receive a
     * non-null listener.
     */
    private PageListener listener;
    private boolean hasError;

    /**
     * From KitKat on, the script is evaluated and its result ignored; older versions load it as a
     * URL, so js must then be a javascript: URL. Exceptions are printed and swallowed.
     */
    public static void loadJs(WebView webView, String js) {
        if (js != null) {
            Log.d("MyWebViewClient", js);
        }

        if (webView != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, null);
                } else {
                    webView.loadUrl(js);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        Log.d("MyWebViewClient", "shouldInterceptRequest 2");
        return super.shouldInterceptRequest(webView, request);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        Log.d("MyWebViewClient", "onPageStarted");
        super.onPageStarted(webView, url, favicon);
        this.listener.onPageStart();
        // The flag is reset for each new load, so an error from the previous page does not block
        // this one's success report.
        this.hasError = false;
    }

    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        Log.d("MyWebViewClient", "onReceivedSslError");
        // the default implementation cancels the load
        super.onReceivedSslError(webView, handler, error);
        // Marks the load as failed so onPageFinished does not report success; no onLoadError is
        // sent from here.
        this.hasError = true;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        Log.i("MyWebViewClient", "onPageFinished is be called url is ".concat(String.valueOf(url)));
        // The network check comes first: when offline, this method and onReceivedError both call
        // onNoNetwork.
        if (!NetworkUtils2.isNetworkConnected(SdkGlobals.getContext())) {
            this.listener.onNoNetwork();
        } else {
            // An earlier error suppresses onLoadFinished; for main-frame errors, onReceivedError
            // has already sent onLoadError.
            if (!this.hasError) {
                this.listener.onLoadFinished();
            }
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        // A failed image or script leaves the page itself loaded.
        if (!request.isForMainFrame()) {
            return;
        }
        this.hasError = true;
        Log.d("MyWebViewClient", "onReceivedError");
        // The URL and error details are logged only on the API levels that provide them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("MyWebViewClient", "onReceivedError request url: " + request.getUrl().toString() + " code: " + error.getErrorCode() + " desc: " + error.getDescription());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i("MyWebViewClient", "onReceivedError request url: " + request.getUrl().toString());
        }

        if (!NetworkUtils2.isNetworkConnected(SdkGlobals.getContext())) {
            this.listener.onNoNetwork();
        } else {
            this.listener.onLoadError();
        }
    }

    public MyWebViewClient(PageListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the four load events that MyWebViewClient reports for the main frame.
     */
    public interface PageListener {
        void onPageStart();

        void onLoadError();

        void onLoadFinished();

        void onNoNetwork();
    }
}
