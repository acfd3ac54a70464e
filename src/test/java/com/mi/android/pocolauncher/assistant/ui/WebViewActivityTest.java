/*
 * Checks the generic web page screen. It shows the title extra, loads the url extra, and keeps
 * later link taps inside its own WebView. Permissions are granted first so setup does not stop at
 * a permission request. The test then calls the page's WebViewClient by hand, because the shadow
 * WebView only records loadUrl calls and does not navigate.
 */
package com.mi.android.pocolauncher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.util.PermissionUtils;
import com.mi.android.pocolauncher.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsThePageUnderItsTitleAndKeepsLinksInside() {
        SystemUtil.setNormalBaseContext(RuntimeEnvironment.getApplication());
        // Granted already, so the screen asks for nothing on opening.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.REQUIRED_PERMISSIONS);
        // The extras a card sends to show a web page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "Match centre")
                .putExtra("url", "https://sports.example/match/7");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("Match centre", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        WebView page = activity.findViewById(R.id.webview);
        assertEquals("https://sports.example/match/7", shadowOf(page).getLastLoadedUrl());

        // After the first page, a tapped link still opens in this screen, not in another app.
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Reports the initial URL as finished, which puts the client in the state it would be in
        // after the first load.
        client.onPageFinished(page, "https://sports.example/match/7");
        // A return of true means the client handled the URL itself; the next line confirms it
        // loaded the URL into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://sports.example/match/7/scorecard"));
        assertEquals("https://sports.example/match/7/scorecard", shadowOf(page).getLastLoadedUrl());
        // No activity was started, so the link did not leave this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
