/*
 * Runs an OAuth implicit-grant login inside a WebView and reports the outcome through
 * AddAddressActivity.setAuthorizationResult. Page progress drives the progress bar, and once the
 * login page finishes, its form is auto-submitted. Every navigation is intercepted until the
 * redirect URI appears carrying the access token. On that redirect, the token goes to
 * AccessTokenTask on the IO scheduler, the result is set to true and the activity finishes. The
 * hardware back key reports false instead.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseActivity;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AuthorizeWebViewActivity extends BaseActivity {
    static final String TAG = "AuthorizeWebViewActivity";
    /**
     * Disposed before a new token task starts and on destroy; disposeSubscription accepts null.
     */
    io.reactivex.disposables.Disposable subscription;
    private WebSettings webSettings;

    ProgressBar progressBar;
    WebView webView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setBackgroundDrawableResource(R.color.ms_background);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.ms_secondary_item_background));
        setContentView(R.layout.ms_layout_ola_authorization_webview_activity);
        CustomActionBar customActionBar = (CustomActionBar) findViewById(R.id.action_bar);
        customActionBar.setTitle(getResources().getString(R.string.ms_login_ola));
        customActionBar.setBackGroundColor(R.color.ms_secondary_item_background);
        // This back arrow only finishes without setting a result, so the caller gets the default
        // canceled result and keeps its current status.
        customActionBar.setOnBackPressListener(view -> onBackClick(view));
        this.webView = (WebView) findViewById(R.id.webview);
        this.progressBar = (ProgressBar) findViewById(R.id.index_progressBar);
        this.webSettings = this.webView.getSettings();
        // JavaScript must stay on, because the injected form-submit script below runs as
        // JavaScript.
        this.webSettings.setJavaScriptEnabled(true);
        this.webSettings.setBlockNetworkImage(false);
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final void onProgressChanged(WebView webView, int i) {
                AuthorizeWebViewActivity.this.progressBar.setProgress(i);
                // Progress 100 hides the bar, and any lower value shows it again, so each new
                // navigation restarts the indicator.
                if (i == 100) {
                    AuthorizeWebViewActivity.this.progressBar.setVisibility(View.INVISIBLE);
                } else if (AuthorizeWebViewActivity.this.progressBar.getVisibility() == View.INVISIBLE) {
                    AuthorizeWebViewActivity.this.progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(webView, i);
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView webView, String str) {
                String unused = AuthorizeWebViewActivity.TAG;
                "onPageFinished = ".concat(String.valueOf(str));
                super.onPageFinished(webView, str);
                // When the login page finishes, the bar is forced full, and one second later
                // injected script submits the first form on the page.
                if ("https://m.olacabs.com/api/login".equals(str)) {
                    AuthorizeWebViewActivity.this.progressBar.setProgress(100);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            AuthorizeWebViewActivity.this.webView.loadUrl("javascript:(function() { (document.querySelector('form')).submit(); } )()");
                        }
                    }, 1000L);
                }
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
                // The OAuth redirect carries the access token; any other URL is loaded normally.
                if (str.startsWith("http://redirect.example")) {
                    // The token is the text between the first "=" and the first "&". For example,
                    // a redirect ending "#access_token=abc123&expires_in=3600" yields "abc123",
                    // provided no "=" appears earlier in the URL.
                    String accessToken = str.substring(str.indexOf("=") + 1, str.indexOf("&"));
                    "accessToken = ".concat(String.valueOf(accessToken));
                    AuthorizeWebViewActivity.this.disposeSubscription();
                    new AccessTokenTask(AuthorizeWebViewActivity.this, accessToken).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
                    // The result must be set before finish so the caller's onActivityResult sees
                    // code 100 with true.
                    AddAddressActivity.setAuthorizationResult(AuthorizeWebViewActivity.this, true);
                    AuthorizeWebViewActivity.this.finish();
                } else {
                    AuthorizeWebViewActivity.this.webView.loadUrl(str);
                }
                return true;
            }
        });
        this.webView.loadUrl("https://devapi.olacabs.com/oauth2/authorize?response_type=token&client_id=YOUR_CLIENT_ID&redirect_uri=http://redirect.example&scope=profile%20booking&state=state123");
    }

    @SensorsDataInstrumented
    private void onBackClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        finish();
    }

    final void disposeSubscription() {
        // Can be called repeatedly; a null or already disposed subscription is skipped.
        if (this.subscription != null && !this.subscription.isDisposed()) {
            this.subscription.dispose();
        }
    }

    @Override
    public boolean useDirectBootAware() {
        return false;
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is the back key. It reports false, so the caller shows the authorization
        // prompt, and it returns true so the default back handling does not run.
        if (i == 4) {
            AddAddressActivity.setAuthorizationResult(this, false);
            finish();
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and the field cleared, so nothing may touch webView after this.
        this.webView.destroy();
        this.webView = null;
        disposeSubscription();
    }
}
