/*
 * Hosts a WebView under a LoadingProgressView overlay that shows progress, errors and a retry
 * action. loadUrl starts a page and notes whether the device is offline. The WebViewClient then
 * sets loadState on errors. When the page finishes, it either shows the error and hides the page,
 * or hides the overlay and shows the page. After the first page finishes, link taps open an
 * external ACTION_VIEW activity unless navigateInline is set. A connectivity receiver lives
 * between onCreateView and onDestroyView and calls refresh when the network returns; the overlay's
 * retry also calls refresh.
 */
package com.mi.android.pocolauncher.assistant.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.request.core.BaseResult;
import com.mi.android.pocolauncher.assistant.listener.Refreshable;
import com.mi.android.pocolauncher.assistant.stock.executor.TaskExecutor;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.pocolauncher.assistant.widget.LoadingProgressView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebviewFragment extends Fragment implements Refreshable {
    /**
     * True until the first onPageFinished. While it is true, every navigation stays inside the
     * WebView.
     */
    private boolean firstLoad = true;
    /**
     * When set, links always load inside the WebView instead of opening an external activity.
     */
    public boolean navigateInline = false;
    private WebView webView;
    /**
     * The URL that refresh passes back to loadUrl. When it is null or empty, refresh reloads the
     * current page instead.
     */
    private String failedUrl;
    private NetworkReceiver receiver;

    /**
     * Reset to OK by loadUrl and refresh, replaced by onReceivedError, and read in onPageFinished
     * to choose between the error view and the page.
     */
    private BaseResult.State loadState;

    private LoadingProgressView progressView;
    
    final class ChromeClient extends WebChromeClient {
        private ChromeClient() {
        }

        @Override
        public final void onProgressChanged(WebView webView, int newProgress) {
            "GreetingWebChromeClient onProgressChanged...".concat(String.valueOf(newProgress));
            super.onProgressChanged(webView, newProgress);
            // Progress only moves forward and stays within 0 to 100. For example, with the bar at
            // 40, a report of 30 is ignored and 70 is applied. loadUrl starts the bar at 10.
            if (progressView != null && newProgress - progressView.getProgress() > 0 && newProgress >= 0 && newProgress <= 100) {
                progressView.setProgress(newProgress);
            }
        }
    }

    final class WebClient extends WebViewClient {
        private WebClient() {
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            "GreetingWebviewClient shouldOverrideUrlLoading...".concat(String.valueOf(url));
            try {
                "shouldOverrideUrlLoading...".concat(String.valueOf(url));
                // On the first page, or with navigateInline set, the URL is loaded in place.
                // Otherwise it goes to another app.
                if (!firstLoad && !navigateInline) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector lets the intent resolve only by its
                    // action, data and browsable category.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!TextUtils.equals("mibrowser://infoflow", url)) {
                        intent.putExtra("enter_news_comment_mode", true);
                    }
                    startActivity(intent);
                    return true;
                }
                // Loading the URL here and returning true keeps the WebView from handling the same
                // navigation a second time.
                webView.loadUrl(url);
                return true;
            } catch (Exception e) {
                Logger.error("WebviewFragment", "Exception ", e);
                return true;
            }
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            "GreetingWebviewClient onPageFinished...".concat(String.valueOf(url));
            super.onPageFinished(webView, url);
            // Cleared even when the page ended in an error, so later taps leave the fragment.
            firstLoad = false;
            // Any error reported during this load ends here. The overlay shows that state and the
            // page is hidden.
            if (loadState != BaseResult.State.OK) {
                progressView.showError(loadState);
                if (WebviewFragment.this.webView != null) {
                    WebviewFragment.this.webView.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            // Success path: the overlay's message and empty icon are set up, then the whole
            // overlay is hidden so only the page shows.
            progressView.resetLayout();
            progressView.showViewAnimated(progressView);
            progressView.progressBar.setVisibility(View.GONE);
            if (progressView.emptyTextId != 0) {
                progressView.messageView.setVisibility(View.VISIBLE);
                progressView.messageView.setText(progressView.emptyTextId);
            } else if (!TextUtils.isEmpty(progressView.emptyText)) {
                progressView.messageView.setVisibility(View.VISIBLE);
                progressView.messageView.setText(progressView.emptyText);
            }
            progressView.messageView.setCompoundDrawablesWithIntrinsicBounds(null,
                    progressView.getContext().getResources().getDrawable(R.drawable.ms_list_empty), null, null);
            progressView.actionButton.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            if (WebviewFragment.this.webView != null) {
                WebviewFragment.this.webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // Online means the server failed, so no URL is kept and a refresh reloads the page.
            // Offline keeps the failing URL, so refresh loads it again.
            if (NetworkUtils2.isNetworkAvailable(getActivity())) {
                loadState = BaseResult.State.SERVICE_ERROR;
            } else {
                    loadState = BaseResult.State.NETWORK_ERROR;
                failedUrl = failingUrl;
            }
            "GreetingWebviewClient onReceivedError...mLoadState=".concat(String.valueOf(loadState));
        }

        @Override
        public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            super.onPageStarted(webView, str, bitmap);
        }
    }

    final class NetworkReceiver extends BroadcastReceiver {
        private NetworkReceiver() {
        }

        /**
         * Runs on every connectivity change. The runnable checks the network again, so broadcasts
         * for a lost connection do nothing.
         */
        public final void onReceive(Context context, Intent intent) {
            TaskExecutor executor = TaskExecutor.getInstance();
            Runnable runnable = new Runnable() {
                public final void run() {
                    if (NetworkUtils2.isNetworkAvailable(getActivity())) {
                        refresh();
                    }
                }
            };
            // refresh runs on the executor's main handler so WebView calls stay on the UI thread.
            // With no handler, the broadcast is dropped.
            if (executor.mainHandler != null) {
                executor.mainHandler.post(runnable);
            }
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent, so root layout params from the XML are not applied.
        View inflate = layoutInflater.inflate(R.layout.ms_fragment_webview, null);
        webView = (WebView) inflate.findViewById(R.id.webview);
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote WebView debugging is on only when the app is built debuggable.
                WebView.setWebContentsDebuggingEnabled(
                        (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.getSettings().setDomStorageEnabled(true);
                // The app cache is capped at 8388608 bytes, which is 8 MiB, in the app's cache
                // directory.
                webView.getSettings().setAppCacheMaxSize(8388608L);
                String absolutePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
                webView.getSettings().setAppCachePath(absolutePath);
                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                // LOAD_NO_CACHE makes each load fetch from the network instead of the HTTP cache.
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.getSettings().setAllowFileAccess(false);
                webView.getSettings().setAppCacheEnabled(true);
                webView.getSettings().setTextZoom(100);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Called through reflection with MIXED_CONTENT_NEVER_ALLOW, so secure pages do
                    // not load insecure subresources. Any failure of the call is only logged.
                    webView.getSettings().getClass().getMethod("setMixedContentMode", Integer.TYPE).invoke(webView.getSettings(), WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                } catch (Exception e) {
                    Logger.error("WebviewFragment", "Exception ", e);
                }
            }
            webView.getSettings().setBlockNetworkImage(false);
            webView.setWebViewClient(new WebClient());
            webView.setWebChromeClient(new ChromeClient());
        }
        progressView = (LoadingProgressView) inflate.findViewById(R.id.loading_view);
        progressView.setIndeterminate(false);
        // The overlay's retry action calls refresh on this fragment.
        progressView.retryListener = this;
        progressView.resetLayout();
        progressView.setVisibility(View.VISIBLE);
        progressView.progressBar.setVisibility(View.GONE);
        progressView.actionButton.setVisibility(View.GONE);
        // The receiver object is reused when the view is recreated. Each registration here is
        // paired with the unregister in onDestroyView.
        if (receiver == null) {
            receiver = new NetworkReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(receiver, intentFilter);
        return inflate;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Detaches the clients, blanks the content, clears history and removes the WebView from its
     * parent before destroying it. webView then becomes null, so a later loadUrl does nothing. For
     * example, refresh with no failedUrl calls loadUrl(null), which returns at once.
     */
    public void onDestroy() {
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
    
    public final void loadUrl(String url) {
        "loadUrl=".concat(String.valueOf(url));
        // An empty URL, or a WebView already destroyed, leaves everything unchanged.
        if (!TextUtils.isEmpty(url) && webView != null) {
            // The load is issued even when offline. The offline branch then keeps the URL for
            // retry and shows the network error over a hidden page.
            webView.loadUrl(url);
            if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
                failedUrl = url;
                progressView.showError(BaseResult.State.NETWORK_ERROR);
                webView.setVisibility(View.GONE);
                return;
            }
            // Online: any pending retry URL is cleared, the bar starts at 10 and loadState returns
            // to OK before any error callback can arrive.
            failedUrl = null;
            webView.setVisibility(View.VISIBLE);
            progressView.setProgress(10);
            progressView.resetLayout();
            progressView.progressBar.setVisibility(View.VISIBLE);
            progressView.messageView.setVisibility(View.GONE);
            progressView.actionButton.setVisibility(View.GONE);
            progressView.showViewAnimated(progressView);
            loadState = BaseResult.State.OK;
        }
    }

    @Override
    public final void refresh() {
        StringBuilder sb = new StringBuilder("loadUrl mBlockedUrl=").append(failedUrl);
        // With failedUrl null, the current page reloads with its state reset. With failedUrl set
        // to some URL, loadUrl retries it and clears it if the network is up.
        if (TextUtils.isEmpty(failedUrl) && webView != null) {
            loadState = BaseResult.State.OK;
            webView.reload();
        } else {
            loadUrl(failedUrl);
        }
    }
}
