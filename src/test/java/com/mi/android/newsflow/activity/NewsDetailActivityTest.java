/*
 * Robolectric tests of the article screen. Each test opens the activity with the intent
 * NewsDetailActivity.start builds, then calls the WebView client's callbacks by hand to move the
 * screen between its loading, shown and error states. The first test checks the loaded URL and
 * settings, the switch from loading to shown, and the back arrow. The second checks the server and
 * network error messages, chosen by connectivity, and that retry loads the article again.
 */
package com.mi.android.newsflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.newsflow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    /**
     * The activity loads this URL as given, so the checks compare against it exactly.
     */
    private static final String ARTICLE = "https://news.example/articles/42";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As the application does when it is attached.
        SystemUtil.setNormalBaseContext(app);
    }

    /**
     * The intent is built through NewsDetailActivity.start rather than by hand, so the tests also
     * cover the extras start writes; Robolectric records the launch instead of running it, and
     * getNextStartedActivity returns it.
     */
    private ActivityController<NewsDetailActivity> open() {
        // The intent a tapped row of the feed screen sends.
        AppCompatActivity feed = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        NewsDetailActivity.start(feed, ARTICLE, 4, "en");
        Intent intent = shadowOf(feed).getNextStartedActivity();
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
    }

    @Test
    public void showsTheArticleOnceItHasLoadedAndTheBackArrowCloses() {
        ActivityController<NewsDetailActivity> controller = open();
        NewsDetailActivity activity = controller.get();
        WebView page = activity.findViewById(R.id.nf_web_view);
        // The shadow records loadUrl calls, proving the activity loaded the article during setup.
        assertEquals(ARTICLE, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals(100, page.getSettings().getTextZoom());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // The shadow WebView fetches nothing, so the test calls the page callbacks itself.
        client.onPageStarted(page, ARTICLE, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        // A finish with no error shows the page and hides both the progress bar and the error
        // view.
        client.onPageFinished(page, ARTICLE);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.news_flow_detail_error).getVisibility());

        // The back arrow finishes the activity; the controller then runs the rest of the lifecycle
        // to destroy.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedLoadSaysWhyAndRetryLoadsTheArticleAgain() {
        NewsDetailActivity activity = open().get();
        WebView page = activity.findViewById(R.id.nf_web_view);
        WebViewClient client = shadowOf(page).getWebViewClient();
        View error = activity.findViewById(R.id.news_flow_detail_error);
        TextView message = activity.findViewById(R.id.txt_message);

        client.onPageStarted(page, ARTICLE, null);
        // The error arrives between start and finish, as a real failed load would report it.
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", ARTICLE);
        client.onPageFinished(page, ARTICLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // While the device is online, the failure is put down to the server.
        assertEquals(app.getString(R.string.nf_news_flow_detail_server_error), message.getText().toString());

        // Offline, the same failure is put down to the network.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so connectivity can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the test makes the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.onPageStarted(page, ARTICLE, null);
        // A new load hides the error view left from the last failure.
        assertEquals(View.GONE, error.getVisibility());
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "no network", ARTICLE);
        client.onPageFinished(page, ARTICLE);
        assertEquals(app.getString(R.string.nf_news_flow_detail_network_error), message.getText().toString());

        // Back online, retry loads the article again and this time it arrives.
        shadowOf(cm).setActiveNetworkInfo(online);
        // Makes the next load run the client's start and finish callbacks with no error, so the
        // retry completes.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        activity.findViewById(R.id.btn_retry).performClick();
        // Runs any work the retry click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The retry reloads the same article URL, and this time the page is shown with no error.
        assertEquals(ARTICLE, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }
}
