/*
 * Drives WebViewActivity through Robolectric with an intent carrying extra_url and extra_title,
 * then checks the WebView, the title, the progress bar, the client's handling of links and when
 * the activity finishes itself. Each test builds its own activity, so no state passes between
 * tests.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.miui.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * setup takes the activity through create, start and resume, so the page load and the WebView
     * client are already in place when the controller is returned.
     */
    private ActivityController<WebViewActivity> open(String url) {
        Intent intent = new Intent()
                .putExtra("extra_url", url)
                .putExtra("extra_title", "Help");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    @Test
    public void showsTheGivenPageUnderTheGivenTitle() {
        WebViewActivity activity = open("https://help.example/faq").get();
        WebView webView = activity.findViewById(R.id.webview);
        // The shadow records the URL handed to loadUrl without fetching anything, so this checks
        // only what the activity asked for.
        assertEquals("https://help.example/faq", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("Help", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_load).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutAnAddressTheScreenCloses() {
        Intent intent = new Intent().putExtra("extra_title", "Help");
        // This is the same path as open but without extra_url, and finishing is already set by the
        // end of setup.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMailLinkOpensAnEmailChooserAndOtherLinksStayInThePage() {
        WebViewActivity activity = open("https://help.example/faq").get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);

        // The client is called directly. True means the activity took the mailto link itself, and
        // the chooser wrapping a SENDTO intent is what it started.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@support.example"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertArrayEquals(new String[]{"help@support.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Neither a mailto target that is not an address nor an https link is taken over, and the
        // null below shows that no second activity was started.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:not-an-address"));
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://help.example/next"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingTheScreenClosesIt() {
        ActivityController<WebViewActivity> controller = open("https://help.example/faq");
        // Pausing and stopping, with no destroy, is enough for the activity to have finished
        // itself.
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
    }
}
