/*
 * Shows one news article in a WebView, with a progress bar while the page loads and an error panel
 * with a retry button when loading fails. The url, type and language come from intent extras.
 * start writes them, and readIntent reads them in onCreate and again in onNewIntent, which then
 * reloads the page. The anonymous WebViewClient keeps an error flag for each load. onPageStarted
 * clears it, onReceivedError sets it and picks the message, and onPageFinished reads it to decide
 * whether the page or the error panel stays visible.
 */
package com.mi.android.newsflow.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.newsflow.R;
import com.mi.android.newsflow.util.NetworkUtils2;
import com.mi.android.newsflow.widgeet.ActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewsDetailActivity extends BaseActivity {
    TextView errorText;
    View errorView;
    String networkErrorMessage;
    ProgressBar progressBar;
    String serverErrorMessage;
    private long resumeTime;
    private String language;
    private int type;
    String url;
    WebView webView;

    /**
     * The three extra keys must match the ones readIntent reads, or the detail screen opens with a
     * null url.
     */
    public static void start(Context context, String newsUrl, int type, String language) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("key_news_url", newsUrl);
        intent.putExtra("key_type", type);
        intent.putExtra("key_lan", language);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nf_activity_news_detail);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nf_background));
        // Must run before loadPage at the end of onCreate, because url is only set here.
        readIntent(getIntent());
        ActionBar bar = (ActionBar) findViewById(R.id.action_bar);
        bar.setOnBackPressListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                NewsDetailActivity.this.finish();
            }
        });
        bar.setBackGroundColor(R.color.nf_background);
        bar.setTitle(R.string.nf_news_title);
        bar.setBackIconColor(R.color.nf_actionbar_back);
        bar.setTitleColor(R.color.nf_actionbar_title);
        // errorText is looked up inside the error panel, so the panel must be found first.
        this.errorView = findViewById(R.id.news_flow_detail_error);
        this.errorText = (TextView) this.errorView.findViewById(R.id.txt_message);
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // Retry reloads the stored url. onPageStarted then hides the error panel and shows
                // the progress bar again.
                NewsDetailActivity.this.webView.loadUrl(NewsDetailActivity.this.url);
            }
        });
        // Both messages are resolved once here, so onReceivedError only swaps the text.
        this.networkErrorMessage = getResources().getString(R.string.nf_news_flow_detail_network_error);
        this.serverErrorMessage = getResources().getString(R.string.nf_news_flow_detail_server_error);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.nf_progress_circle), PorterDuff.Mode.MULTIPLY);
        this.webView = (WebView) findViewById(R.id.nf_web_view);
        this.webView.setWebViewClient(new WebViewClient() {
            // Cleared at each page start, so a failure from an earlier load does not keep the
            // error panel up after a successful retry.
            boolean hasError;

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                this.hasError = false;
                // While loading, only the progress bar shows.
                NewsDetailActivity.this.webView.setVisibility(View.GONE);
                NewsDetailActivity.this.errorView.setVisibility(View.GONE);
                NewsDetailActivity.this.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // onPageFinished is also called after a failed load, so the flag decides which
                // view is shown. An error reported during this load hides the page and shows the
                // error panel.
                if (this.hasError) {
                    NewsDetailActivity.this.webView.setVisibility(View.GONE);
                    NewsDetailActivity.this.errorView.setVisibility(View.VISIBLE);
                    NewsDetailActivity.this.progressBar.setVisibility(View.GONE);
                    return;
                }
                NewsDetailActivity.this.webView.setVisibility(View.VISIBLE);
                NewsDetailActivity.this.errorView.setVisibility(View.GONE);
                NewsDetailActivity.this.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                // With a connection the server message is shown; without one, the network message
                // is shown. The text is set before the panel becomes visible in onPageFinished.
                if (NetworkUtils2.isNetworkConnected()) {
                    NewsDetailActivity.this.errorText.setText(NewsDetailActivity.this.serverErrorMessage);
                } else {
                    NewsDetailActivity.this.errorText.setText(NewsDetailActivity.this.networkErrorMessage);
                }
                this.hasError = true;
            }
        });
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pins text zoom at 100 percent.
        webSettings.setTextZoom(100);
        loadPage();
    }

    private void loadPage() {
        this.webView.loadUrl(this.url);
    }

    private void readIntent(Intent intent) {
        this.url = intent.getStringExtra("key_news_url");
        // Falls back to -1 when the extra is absent.
        this.type = intent.getIntExtra("key_type", -1);
        this.language = intent.getStringExtra("key_lan");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces all three fields from the new intent, then loads the new url in the same
        // WebView instead of starting a new screen.
        readIntent(intent);
        loadPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is set to null at the end, so this teardown runs at most once.
        if (this.webView != null) {
            // Clearing the clients first stops callbacks into this activity's views while the
            // WebView is being torn down.
            this.webView.setWebViewClient(null);
            this.webView.setWebChromeClient(null);
            this.webView.clearHistory();
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            this.webView.destroy();
            this.webView = null;
        }
    }
}
