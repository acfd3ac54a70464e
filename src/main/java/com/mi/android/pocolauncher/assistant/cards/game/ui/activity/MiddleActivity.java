/*
 * Opens one H5 game, passed in the intent, in a WebView that fills the screen. onCreate builds a
 * layered layout in code, enables JavaScript and DOM storage, exposes GameJsInterface to the page
 * and starts loading. MyWebViewClient then drives the spinner and error text through the
 * PageListener callbacks. Back steps through the page's history before leaving, and onDestroy
 * reports the play time and tears the WebView down.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseActivity;
import com.mi.android.pocolauncher.assistant.cards.game.util.GameAnalytics;
import com.mi.game.gamedata.GameInfo;
import com.mi.game.web.GameJsInterface;
import com.mi.game.web.MyWebViewClient;

/**
 * Plays one H5 game full screen in a WebView. The page reaches the game account through
 * GameJsInterface. A spinner shows while the page loads; a failed load shows a message that
 * reloads the game when tapped. The time spent is reported when the screen closes.
 */
public class MiddleActivity extends BaseActivity implements MyWebViewClient.PageListener {
    private static final String EXTRA_GAME_INFO = "game_info";

    private GameInfo gameInfo;
    private String gameUrl;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView errorView;
    private long startTime;

    /**
     * info travels as a Serializable extra; a non-Activity context needs the new-task flag to
     * start an activity.
     */
    public static void start(Context context, GameInfo info) {
        Intent intent = new Intent(context, MiddleActivity.class);
        intent.putExtra(EXTRA_GAME_INFO, info);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameInfo = (GameInfo) getIntent().getSerializableExtra(EXTRA_GAME_INFO);
        // Without an H5 game there is nothing to load; the early return leaves webView null, which
        // is why onDestroy checks it.
        if (gameInfo == null || gameInfo.getH5Game() == null) {
            finish();
            return;
        }
        gameUrl = gameInfo.getH5Game().getH5_game_url();

        // Later children of a FrameLayout draw on top, so the spinner sits over the page and the
        // full-size error text covers both.
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(this);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);
        // Tapping the error reloads the original game address, not whatever page failed.
        errorView.setOnClickListener(v -> webView.loadUrl(gameUrl));
        root.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Scripts on the page reach this object under the name GameJsInterface.
        webView.addJavascriptInterface(new GameJsInterface(), "GameJsInterface");
        webView.setWebViewClient(new MyWebViewClient(this));
        webView.loadUrl(gameUrl);
        // Timing starts once loading is requested. For example, a game opened at 5,000 ms and
        // closed at 125,000 ms reports 120,000 ms.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected boolean needRequestAllPermissions() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and leaves the screen only when none is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Time from opening the game to leaving it, in milliseconds.
            GameAnalytics.reportGameTime(gameInfo.getGameId(), System.currentTimeMillis() - startTime);
            ((ViewGroup) webView.getParent()).removeView(webView);
            // The WebView is removed from the layout before it is destroyed, and the field is
            // cleared afterwards.
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onPageStart() {
        // A new load hides any earlier error and shows the page again.
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadError() {
        showError(R.string.ms_game_load_failed_tip);
    }

    @Override
    public void onLoadFinished() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onNoNetwork() {
        showError(R.string.ms_network_unavaliable);
    }

    private void showError(int textId) {
        progressBar.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the WebView in the layout while the error text shows.
        webView.setVisibility(View.INVISIBLE);
        errorView.setText(textId);
        errorView.setVisibility(View.VISIBLE);
    }
}
