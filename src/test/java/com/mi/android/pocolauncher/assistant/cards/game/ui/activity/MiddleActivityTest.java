/*
 * Tests the screen that plays an H5 game in a web view. gameIntent gets the launch intent from
 * MiddleActivity.start, and findWebView and findText walk the decor view depth-first. The tests
 * call the web view client's callbacks by hand, with a fake request and error. When the main frame
 * fails while offline, the page is replaced by a message that reloads the game when tapped. A
 * failed image leaves the game visible, and an intent without a game closes the screen.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.game.gamedata.GameInfo;
import com.mi.game.gamedata.H5Game;
import com.mi.game.web.GameJsInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MiddleActivityTest {
    /**
     * The page URL given to the game; its host and path are checked against what the web view
     * loads.
     */
    private static final String GAME_PAGE = "https://games.example/h5/puzzle/index.html";

    private Application app;

    /**
     * Runs before each test, so every activity is built after SystemUtil has the application.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SystemUtil.setNormalBaseContext(app);
    }

    private Intent gameIntent() {
        GameInfo game = new GameInfo();
        game.setGameId("puzzle");
        // The first argument is the page the screen loads; the tests read no other field.
        game.setH5Game(new H5Game(GAME_PAGE, "1", "", "", "", 1, ""));
        // The intent a tapped game on the game card sends.
        AppCompatActivity card = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        MiddleActivity.start(card, game);
        return shadowOf(card).getNextStartedActivity();
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void playsTheGamePageAndAFailedLoadCanBeTappedToReload() {
        MiddleActivity activity = Robolectric.buildActivity(MiddleActivity.class, gameIntent()).setup().get();
        WebView game = findWebView(activity.getWindow().getDecorView());
        // Parsed so host, path and query can be checked separately, because the loaded URL carries
        // a query that GAME_PAGE lacks.
        Uri loaded = Uri.parse(shadowOf(game).getLastLoadedUrl());
        assertEquals("games.example", loaded.getHost());
        assertEquals("/h5/puzzle/index.html", loaded.getPath());
        // The screen adds platform=cm_api to the page URL.
        assertEquals("cm_api", loaded.getQueryParameter("platform"));
        assertTrue(game.getSettings().getJavaScriptEnabled());
        // The page reaches the game account through this bridge.
        assertTrue(shadowOf(game).getJavascriptInterface("GameJsInterface") instanceof GameJsInterface);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline before the error means the network message is the one expected.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewClient client = shadowOf(game).getWebViewClient();
        // Started first, as a real load would be, before its main-frame request fails.
        client.onPageStarted(game, loaded.toString(), null);
        client.onReceivedError(game, request(loaded, true), error());
        TextView message = findText(activity.getWindow().getDecorView(), app.getString(R.string.ms_network_unavaliable));
        assertEquals(View.VISIBLE, message.getVisibility());
        // The game is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, game.getVisibility());

        // The failed frame had moved on to the browser's error page.
        game.loadUrl("about:blank");
        message.performClick();
        // Without the about:blank load just before, this check would pass on the original load
        // alone; now it shows that the tap reloaded the game URL.
        assertEquals(loaded.toString(), shadowOf(game).getLastLoadedUrl());
    }

    @Test
    public void aFailedImageOfTheGamePageLeavesTheGameShowing() {
        MiddleActivity activity = Robolectric.buildActivity(MiddleActivity.class, gameIntent()).setup().get();
        WebView game = findWebView(activity.getWindow().getDecorView());
        String loaded = shadowOf(game).getLastLoadedUrl();
        WebViewClient client = shadowOf(game).getWebViewClient();
        client.onPageStarted(game, loaded, null);
        // buildUpon().path() keeps the scheme, host and query but points at an image; false marks
        // it as a sub-resource, not the main frame.
        client.onReceivedError(game, request(Uri.parse(loaded).buildUpon().path("/h5/puzzle/logo.png").build(), false), error());
        // The page still finishes after the sub-resource error.
        client.onPageFinished(game, loaded);
        assertEquals(View.VISIBLE, game.getVisibility());
        // The load-failed tip text must appear nowhere in the view tree.
        assertNull(findText(activity.getWindow().getDecorView(), app.getString(R.string.ms_game_load_failed_tip)));
    }

    @Test
    public void withoutAGameTheScreenCloses() {
        Intent intent = new Intent(app, MiddleActivity.class);
        // An intent with no game extras.
        assertTrue(Robolectric.buildActivity(MiddleActivity.class, intent).setup().get().isFinishing());
    }

    /**
     * Matches the whole text exactly and returns the first match depth-first, or null.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Answers only what the client may ask: a GET with no redirect, no gesture and null headers.
     */
    private static WebResourceRequest request(final Uri url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            // Host lookup failure, as happens with no connection.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
        };
    }
}
