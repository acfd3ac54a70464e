/*
 * Checks how the card presenter loads the game center's cards and fills the adapter. serverAnswers
 * replaces the API client's config observable with one that counts calls and returns a
 * base64-encoded card list inside a result envelope. load calls showLoading and then polls the
 * main looper until the listener has recorded the expected number of states. The card list mixes
 * usable cards with cards the presenter is expected to drop. The same preferences file goes to
 * each presenter, and the second test expects the guide card only on the first visit.
 */
package com.miui.home.gamebooster.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GameCardAdapter;
import com.miui.home.gamebooster.bean.CardItem;
import com.miui.home.gamebooster.http.Result;
import com.miui.home.gamebooster.http.api.ApiClient;
import com.miui.home.launcher.WebViewActivity;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerCardPresenterTest {
    /**
     * Six cards: type 3 with a link and an image, type 1 with two games, type 2 with an empty
     * list, type 6, one with no type, and type 8 with five games. Only types 3, 1 and 8 are
     * expected to survive, after a guide card of type 0.
     */
    private static final String CARDS = "["
            + "{\"type\":3,\"index\":1,\"title\":\"Weekly pick\",\"link\":\"https://games.example/pick\",\"image\":\"https://img.example/p.png\"},"
            + "{\"type\":1,\"index\":2,\"title\":\"Hot games\",\"gameList\":["
            + "{\"name\":\"Racer\",\"gameLink\":\"https://games.example/racer\"},{\"name\":\"Puzzle\",\"gameLink\":\"https://games.example/puzzle\"}]},"
            + "{\"type\":2,\"index\":3,\"title\":\"Empty list\",\"gameList\":[]},"
            + "{\"type\":6,\"index\":4,\"title\":\"No layout\"},"
            + "{\"index\":5,\"title\":\"No type\"},"
            + "{\"type\":8,\"index\":6,\"title\":\"Play now\",\"gameList\":[{\"name\":\"A\"},{\"name\":\"B\"},{\"name\":\"C\"},{\"name\":\"D\"},{\"name\":\"E\"}]}"
            + "]";

    /**
     * Each listener call appends its name here, so tests can compare the exact sequence of states.
     */
    private final List<String> states = new ArrayList<>();
    /**
     * Counts the config requests made through the replaced observable.
     */
    private int requests;

    private final BannerCardPresenter.LoadListener listener = new BannerCardPresenter.LoadListener() {
        @Override
        public void showLoading() {
            states.add("loading");
        }

        @Override
        public void showServerError() {
            states.add("server error");
        }

        @Override
        public void showNetworkError() {
            states.add("network error");
        }

        @Override
        public void showContent() {
            states.add("content");
        }
    };

    /** The config server's answer, as the game center's config request delivers it. */
    private void serverAnswers(String cards) {
        // NO_WRAP keeps the base64 on one line, so it can sit inside the JSON string without
        // escapes.
        String data = Base64.encodeToString(cards.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Result result = new Gson().fromJson("{\"head\":{\"code\":0,\"time\":1},\"data\":\"" + data + "\"}", Result.class);
        // Replaces a field on the shared singleton; fromCallable runs the lambda on each
        // subscription, so requests counts every fetch.
        ApiClient.getInstance().cfgData = Observable.fromCallable(() -> {
            requests++;
            return result;
        });
    }

    private void load(BannerCardPresenter presenter, int expectedStates) throws InterruptedException {
        presenter.showLoading();
        // Polls for up to 20 seconds, idling the main looper and sleeping 10 ms per round, because
        // results may be posted back from another thread. On timeout it returns quietly and leaves
        // the failure to the assertions.
        long end = System.currentTimeMillis() + 20_000;
        while (states.size() < expectedStates && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static View withText(View view, String text) {
        // contentEquals compares against the CharSequence directly, without converting it to a
        // String first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches the children depth first and returns the first match, or null when no
        // descendant has the text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text, as a user does, on the nearest view that takes clicks. */
    private static void tap(View row, String text) {
        View view = withText(row, text);
        assertNotNull(text, view);
        // Walks up through the parents until it reaches one with a click listener, then clicks
        // that view.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private SharedPreferences prefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("game_center", 0);
    }

    @Test
    public void theGameCenterShowsTheUsableCardsAndTheirLinksOpenInTheWebPage() throws Exception {
        // A real activity is used so that activities it starts can be read from its shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        GameCardAdapter adapter = new GameCardAdapter(activity);
        list.setAdapter(adapter);
        serverAnswers(CARDS);
        BannerCardPresenter presenter = new BannerCardPresenter((Application) activity.getApplicationContext(),
                adapter, prefs(activity), listener);

        load(presenter, 2);
        assertEquals("[loading, content]", states.toString());

        // The user guide comes first, then the cards that have a layout and something to show.
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(((CardItem) adapter.getItem(i)).bean.type);
        }
        // The guide card, type 0, comes first, followed by the kept cards in the order of their
        // index fields.
        assertEquals("[0, 3, 1, 8]", types.toString());
        assertTrue(((CardItem) adapter.getItem(0)).bean.isFirst);
        // isFirst and isLast mark the first and last items kept in the adapter.
        assertTrue(((CardItem) adapter.getItem(3)).bean.isLast);
        // A one-row web game list of five games is drawn as two rows.
        assertEquals(R.layout.gbg_card_h5_2row_list, ((CardItem) adapter.getItem(3)).getLayoutId());

        // Position 1 holds the type 3 card; tapping its title opens its link with that title.
        tap(adapter.getView(1, null, list), "Weekly pick");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://games.example/pick", page.getStringExtra("extra_url"));
        assertEquals("Weekly pick", page.getStringExtra("extra_title"));

        // Position 2 holds the type 1 list; tapping a game opens that game's own gameLink, titled
        // with its name.
        tap(adapter.getView(2, null, list), "Racer");
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://games.example/racer", page.getStringExtra("extra_url"));
        assertEquals("Racer", page.getStringExtra("extra_title"));
    }

    @Test
    public void theGuideShowsOnceAndNoRequestIsMadeWhenLoadedOrOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        serverAnswers(CARDS);
        GameCardAdapter firstVisit = new GameCardAdapter(app);
        BannerCardPresenter presenter = new BannerCardPresenter(app, firstVisit, prefs(app), listener);
        load(presenter, 2);
        assertEquals(0, ((CardItem) firstVisit.getItem(0)).bean.type);

        // Coming back to a loaded screen does not ask again.
        presenter.showLoading();
        ShadowLooper.idleMainLooper();
        // The count is still 1, so the already loaded presenter did not fetch again.
        assertEquals(1, requests);
        assertEquals("[loading, content]", states.toString());

        // The next visit shows the cards without the guide.
        states.clear();
        GameCardAdapter secondVisit = new GameCardAdapter(app);
        // A new adapter and presenter share the same preferences; the same two states are
        // expected.
        load(new BannerCardPresenter(app, secondVisit, prefs(app), listener), 2);
        // Three cards remain without the guide, and the first kept card, type 3, now carries
        // isFirst.
        assertEquals(3, secondVisit.getCount());
        assertEquals(3, ((CardItem) secondVisit.getItem(0)).bean.type);
        assertTrue(((CardItem) secondVisit.getItem(0)).bean.isFirst);

        // Offline the network error shows and nothing is requested.
        states.clear();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GameCardAdapter offline = new GameCardAdapter(app);
        new BannerCardPresenter(app, offline, prefs(app), listener).showLoading();
        ShadowLooper.idleMainLooper();
        assertEquals("[network error]", states.toString());
        // The count of 2 comes from the second visit's request; the offline presenter made none.
        assertEquals(2, requests);
        assertEquals(0, offline.getCount());
    }
}
