package com.miui.home.launcher.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.R;
import com.miui.home.gamebooster.ui.GameCardShortcutActivity;
import com.miui.home.gamebooster.ui.GameCenterActivity;
import com.miui.home.launcher.LauncherStart;
import com.miui.home.launcher.WebViewActivity;
import com.miui.home.launcher.WithStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The game jobs against the stand-in server of stubs/, set as launcher.server before the application starts.
 * The game SDK's jobs (token, game list, the assistant's game card and list, game pages) stop before sending:
 * com.mi.game.net.GameRequest adds a header whose name the code keeps blank, which okhttp refuses. The game
 * center's client keeps its base address from its first use, so the class runs in a sandbox of its own (the
 * empty package in instrumentedPackages only sets it apart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = "com.example.standin.games")
public class GameListJobsTest extends WithStandInServer {
    @Test
    public void theGameCenterShowsItsCardsFromTheServerAndAGameOpensItsPage() throws Exception {
        // The game center as its shortcut opens it.
        GameCardShortcutActivity answer = Robolectric.buildActivity(GameCardShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        Intent opens = shadowOf(answer).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        GameCenterActivity page = Robolectric.buildActivity(GameCenterActivity.class, opens).setup().get();
        ListView list = page.findViewById(R.id.list);
        LauncherStart.waitUntil(() -> list.getChildCount() == 3);

        // The guide (first load only), then the server's cards: a list of three games and a title.
        assertEquals(Arrays.asList(page.getString(R.string.game_center), "Popular games", "Fruit Slice", "Block Stack",
                "River Run", "New every week"), texts(list, new ArrayList<>()));
        assertEquals(View.GONE, page.findViewById(R.id.loading_progress).getVisibility());

        TextView game = find(list, "Block Stack");
        ((View) game.getParent()).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Block Stack", started.getStringExtra("extra_title"));
        String url = started.getStringExtra("extra_url");
        assertEquals(System.getProperty("launcher.server") + "/pages/game/g02", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>Block Stack</h1>"));
        }
    }

    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
