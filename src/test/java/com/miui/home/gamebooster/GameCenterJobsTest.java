/*
 * Checks two parts of the game center. First, the shortcut picker finds its shortcut activity,
 * which returns a named shortcut that opens the game center screen. Second, with no network, the
 * game center screen shows its title and the network error, and pressing retry leaves the error in
 * place. Every test in the class runs with native graphics, a fixed screen size and a wallpaper
 * shadow.
 */
package com.miui.home.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.R;
import com.miui.home.gamebooster.ui.GameCardShortcutActivity;
import com.miui.home.gamebooster.ui.GameCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The game center: its shortcut answer to the shortcut picker, and its screen as far as it goes without a server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameCenterJobsTest {

    @Test
    public void shortcutPickerGetsAGameCenterShortcut() {
        // The shortcut picker lists the activities that answer CREATE_SHORTCUT.
        List<ResolveInfo> pickers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage("com.miui.home"), 0);
        // The message lists every match, so a failure shows what the picker actually found.
        assertTrue(pickers.toString(), pickers.stream().anyMatch(r -> r.activityInfo.name.equals(GameCardShortcutActivity.class.getName())));

        GameCardShortcutActivity answer = Robolectric.buildActivity(GameCardShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();

        // The activity answers and finishes during setup, with no user input.
        assertTrue(answer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
        Intent result = shadowOf(answer).getResultIntent();
        // The shortcut is labelled with the game center string, and the intent inside it names
        // GameCenterActivity.
        assertEquals(answer.getString(R.string.game_center), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent opens = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(GameCenterActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void gameCenterOfflineShowsTheNetworkErrorWithRetry() {
        // No active network is set before the screen opens, so its first load sees the device as
        // offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        GameCenterActivity page = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        // Drains main-looper work before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(page.getString(R.string.game_center), ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_view).getVisibility());
        assertEquals(page.getString(R.string.network_settings_error), ((TextView) page.findViewById(R.id.txt_error)).getText().toString());
        // The loading spinner is hidden while the error shows.
        assertEquals(View.GONE, page.findViewById(R.id.loading_progress).getVisibility());
        page.findViewById(R.id.btn_retry).performClick();
        // Retrying while still offline brings back the error view instead of content.
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_view).getVisibility());
    }
}
