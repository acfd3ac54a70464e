/*
 * Checks the stock search screen's offline tip. With no active network, the tip shows the
 * unavailable message. After the network info is restored and a connectivity broadcast is sent,
 * the tip hides and the results list shows. The original network info is saved before it is
 * cleared, so the same object can be put back later.
 */
package com.mi.android.pocolauncher.assistant.stock.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stock search screen. Its searches go to a real stock-data host (StockRequest's base URL is
 * not a placeholder), so no test here types a query; only what the screen does without a request.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * The test runtime's application, assigned in setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SystemUtil.setNormalBaseContext(app);
    }

    @Test
    public void offlineItSaysSoAndTheMessageGoesWhenTheNetworkReturns() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same online network info can be restored later; reading it after the
        // null is set would give null.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network info, the screen sees no connection when it is set up.
        shadowOf(cm).setActiveNetworkInfo(null);

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView tip = activity.findViewById(R.id.search_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(app.getString(R.string.ms_network_unavaliable), tip.getText().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the info alone does not notify the screen; the connectivity broadcast does,
        // and it is delivered when the main looper is idled.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, tip.getVisibility());
        // The results list is visible again in place of the tip.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler_view).getVisibility());
    }
}
