package com.miui.zeus.columbus.ad.bannerad;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** Shows an HTML banner that the ad server sent as a document, with scripts on and no scrollbars. */
public class HtmlWebView extends WebView {
    public HtmlWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void loadHtmlReponse(String html) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
