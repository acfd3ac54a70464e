/*
 * Runs NewsFlowActivity from creation to destruction with no active network, so every page request
 * ends in an error. The test builds the activity with the extra its starter passes and checks the
 * wallpaper background and the header. It then waits for the error panel, retries once, presses
 * back and destroys the activity. WallpaperShadow supplies the background drawable and counts
 * forgetLoadedWallpaper calls, which the last assertion reads.
 */
package com.mi.android.newsflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.newsflow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * WallpaperShadow replaces WallpaperManager for the whole class, so getDrawable hands back its one
 * shared ColorDrawable and assertSame can compare by identity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class NewsFlowActivityTest {

    @Test
    public void opensTheFeedOverTheWallpaperShowsTheLoadErrorAndTheBackArrowCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As the application does when it is attached.
        SystemUtil.setNormalBaseContext(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network leaves the device offline, so the first page load ends in the
        // network-error state checked below.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The counter is static, so it is cleared before the activity is built; the end of the
        // test expects exactly one call.
        WallpaperShadow.forgotten = 0;

        // The intent NewsFlowActivity.start sends.
        ActivityController<NewsFlowActivity> controller = Robolectric.buildActivity(NewsFlowActivity.class,
                new Intent(app, NewsFlowActivity.class).putExtra("key_news_from", 0)).setup();
        NewsFlowActivity activity = controller.get();

        assertSame(WallpaperShadow.WALLPAPER, activity.findViewById(R.id.container).getBackground());
        assertEquals(app.getString(R.string.nf_news_title),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        View back = activity.findViewById(R.id.back);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_lan).getVisibility());

        // onCreate asked for the first page; with no news server the feed shows its error panel.
        View error = activity.findViewById(R.id.view_error);
        // Polls up to 200 times with 50 ms pauses, about ten seconds, giving the load time to fail
        // and then running whatever it posted to the main looper.
        for (int i = 0; i < 200 && error.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.nf_news_flow_detail_network_error),
                ((TextView) activity.findViewById(R.id.txt_error)).getText().toString());

        // "Try again" asks once more: the loading panel shows until the error comes back.
        activity.findViewById(R.id.btn_try_again).performClick();
        // These are read straight after the click with no looper run, so the switch to the loading
        // panel happens inside the click itself.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_loading).getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        for (int i = 0; i < 200 && error.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, error.getVisibility());

        assertFalse(activity.isFinishing());
        back.performClick();
        assertTrue(activity.isFinishing());

        controller.pause().stop().destroy();
        // Destroying the activity is expected to release the loaded wallpaper exactly once, which
        // WallpaperShadow records by bumping forgotten.
        assertEquals(1, WallpaperShadow.forgotten);
    }
}
