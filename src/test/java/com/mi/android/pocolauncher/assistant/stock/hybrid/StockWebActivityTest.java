/*
 * Checks the web page that opens for a tapped stock when the stocks app is not installed. A bare
 * activity calls the open helper, and the intent it starts is replayed into the stock web
 * activity. The test then checks the loaded URL, the page's visibility and JavaScript setting, and
 * the store intent behind the download button.
 */
package com.mi.android.pocolauncher.assistant.stock.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.util.StockUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StockWebActivityTest {

    @Test
    public void showsTheStockPageAndOffersTheTradingAppInTheStore() {
        SystemUtil.setNormalBaseContext(RuntimeEnvironment.getApplication());
        // A tapped stock opens its page this way when the stocks app is not installed.
        AppCompatActivity card = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        StockUtils.openWebPage(card, "https://stocks.example/ticker/101");
        // The started intent is reused unchanged, so the web activity receives exactly the extras
        // the helper set.
        Intent intent = shadowOf(card).getNextStartedActivity();

        StockWebActivity activity = Robolectric.buildActivity(StockWebActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.webview);
        assertEquals("https://stocks.example/ticker/101", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // Only the action, scheme and host of the store link are checked; any query after
        // "details" is left open.
        activity.findViewById(R.id.download).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertEquals("details", store.getData().getHost());
    }
}
