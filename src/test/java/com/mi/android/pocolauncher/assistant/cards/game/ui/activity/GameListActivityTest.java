/*
 * Builds the game list screen with no active network. It checks that the error view and the
 * network-unavailable message replace the list, and that tapping retry while still offline leaves
 * the same error showing.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {

    @Test
    public void offlineTheGameListSaysSoAndRetryChecksAgain() {
        Application app = RuntimeEnvironment.getApplication();
        SystemUtil.setNormalBaseContext(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the ConnectivityManager shadow reports being offline; it is
        // set before the activity is built, so the screen's first check sees it.
        shadowOf(cm).setActiveNetworkInfo(null);

        GameListActivity activity = Robolectric.buildActivity(GameListActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.game_list).getVisibility());
        TextView message = activity.findViewById(R.id.error_text);
        assertEquals(app.getString(R.string.ms_network_unavaliable), message.getText().toString());

        // The network is still absent, so the retry meets the same failure; the TextView read
        // before the tap still holds the message.
        activity.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
        assertEquals(app.getString(R.string.ms_network_unavaliable), message.getText().toString());
    }
}
