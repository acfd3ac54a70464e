/*
 * Shows a single web page in a WebView under an action bar, taking the URL, an optional title and
 * a dark-mode flag from intent extras. onCreate sets the default night mode before super.onCreate,
 * applies system UI flags, configures the WebView and loads the URL, or finishes at once when no
 * URL was given. The WebViewClient turns well-formed mailto links into an email chooser, and the
 * WebChromeClient sets the title and hides the progress bar. The back key walks the WebView
 * history first, and the activity finishes itself whenever it stops or the up button is pressed.
 */
package com.miui.home.launcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.base.BaseActivity;
import com.miui.home.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private String url = null;
    /**
     * Kept as a field because onReceivedTitle reads it again: an intent-supplied title wins over
     * the page's own title.
     */
    private String title = null;
    private boolean darkMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        darkMode = getIntent().getBooleanExtra("extra_dark_mode", false);
        // The night mode is changed only when it differs from the extra, and before super.onCreate
        // so the theme is resolved with it; SystemUtil also records the chosen mode. With the
        // extra false and a default mode other than YES, nothing is changed.
        if (darkMode && AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            SystemUtil.setSelectedAppCompatUiMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (!darkMode && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            SystemUtil.setSelectedAppCompatUiMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        // A different flag value is used for light mode on O and above than on M to N; below M no
        // flags are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if (SystemUtil.isLauncherInLightMode()) {
                getWindow().getDecorView().setSystemUiVisibility(9232); //light: true
            } else {
                getWindow().getDecorView().setSystemUiVisibility(1024); //light: false
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (SystemUtil.isLauncherInLightMode()) {
                getWindow().getDecorView().setSystemUiVisibility(9216); //light: true
            } else {
                getWindow().getDecorView().setSystemUiVisibility(1024); //light: false
            }
        }
        // The up arrow shown here is handled in onOptionsItemSelected under android.R.id.home.
        if (getSupportActionBar() != null) {
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setElevation(2.0F);
        }

        title = getIntent().getStringExtra("extra_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_load);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        // Key presses reaching the WebView go to handleBackKey; returning true there consumes the
        // back press so it navigates the page history instead of leaving.
        webView.setOnKeyListener((v, keyCode, event) -> handleBackKey(v, keyCode, event));

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages loaded over HTTPS may not pull HTTP resources; older API levels keep the
            // platform default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Stays visible until onReceivedTitle hides it.
        progressBar.setVisibility(View.VISIBLE);

        url = getIntent().getStringExtra("extra_url");
        // A missing or empty URL finishes the activity at once; the WebView is already configured
        // but nothing is loaded.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            webView.loadUrl(url);
            new StringBuilder("loadData start url is ").append(url);
        }
    }

    private boolean handleBackKey(View mWebView, int keyCode, KeyEvent event) {
        // Consumes only an ACTION_DOWN back press while the WebView has history; every other key
        // or action returns false and is left to default handling.
        boolean canGoBack = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack();
        if (canGoBack) {
            webView.goBack();
        }
        return canGoBack;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Finishes whenever the page is no longer visible, so it does not stay in the back stack;
        // the isFinishing check avoids requesting finish a second time.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public final boolean shouldWrapContext() {
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports the menu selection to the analytics helper before it is handled.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        int id = item.getItemId();
        switch (id) {
            // The action bar's up arrow closes the page instead of stepping back through the
            // WebView history.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 拦截html里直接发送邮件的链接
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Defers to the default, which on the base class forwards the request's URL to the
            // String overload below, so the mailto handling still runs on newer API levels.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mailto")) {
                String email;
                if (url.startsWith("mailto://")) {
                    email = url.replace("mailto://", "");
                } else {
                    email = url.replace("mailto:", "");
                }
                // Accepts a word-character local part, a domain of labels separated by dots or
                // hyphens and a letters-only last label, with optional surrounding whitespace. An
                // address followed by '?subject=x' fails the final label check and falls through
                // to default loading.
                Pattern emailPattern = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
                Matcher emailMatcher = emailPattern.matcher(email);
                if (emailMatcher.matches()) {
                    // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the
                    // address goes in EXTRA_EMAIL and the body is empty.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(emailIntent, ""));
                    // Returning true stops the WebView from loading the mailto link itself.
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String webTitle) {
            // Runs for each title the page reports, including after navigation, so an intent title
            // is set again each time rather than being replaced.
            if (TextUtils.isEmpty(title)) {
                setTitle(webTitle);
            } else {
                setTitle(title);
            }
            // The progress bar is hidden when a title arrives, not when progress reaches 100 or
            // the page finishes.
            progressBar.setVisibility(View.GONE);
        }
    };
}
