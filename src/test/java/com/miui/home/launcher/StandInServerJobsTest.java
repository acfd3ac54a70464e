package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.search.bing.bean.BingKeyWordModel;
import com.mi.android.newsflow.activity.NewsDetailActivity;
import com.mi.android.newsflow.activity.NewsFlowActivity;
import com.mi.android.newsflow.activity.WallpaperShadow;
import com.mi.android.newsflow.adapter.NewsFlowAdapter;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Match;
import com.mi.android.pocolauncher.assistant.cards.cricket.data.CricketCardStore;
import com.mi.android.pocolauncher.assistant.cards.cricket.data.CricketLoader;
import com.mi.android.pocolauncher.assistant.cards.cricket.ui.CricketSettingActivity;
import com.mi.android.pocolauncher.assistant.cards.searchview.ui.SearchCardView;
import com.mi.android.pocolauncher.assistant.manager.CardManager;
import com.mi.android.pocolauncher.assistant.model.CardInfo;
import com.mi.android.pocolauncher.assistant.stock.home.HomeActivity;
import com.mi.android.pocolauncher.assistant.stock.search.SearchActivity;
import com.mi.android.pocolauncher.assistant.ui.PocoAssistHolderView;
import com.mi.android.pocolauncher.assistant.util.CardStatusUtils;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.miui.home.R;
import com.widget.CommonGlobalSearchBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The jobs that fetch data, against the stand-in server of stubs/, started and set as launcher.server
 * before the application starts, as LauncherStart does. The clients keep their base address from
 * their first use, so the class runs in a sandbox of its own, as in a fresh process: the empty
 * package in instrumentedPackages only sets its sandbox apart from the other tests'.
 * The code keeps some cards out of the assistant for other reasons, and they stay out: the stock
 * card (remote config "MS_stock_Notmi" is false by default off the vendor ROM), the cricket and cab
 * cards (shown only for a blank country code, which hides them too).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = "com.example.standin.jobs")
public class StandInServerJobsTest extends WithStandInServer {
    @Test
    public void theNewsFeedListsNewsLoadsTheNextPageOnScrollAndAnItemOpensItsArticle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent NewsFlowActivity.start sends (the news card's "more" and the news shortcut).
        NewsFlowActivity activity = Robolectric.buildActivity(NewsFlowActivity.class,
                new Intent(app, NewsFlowActivity.class).putExtra("key_news_from", 0)).setup().get();
        RecyclerView list = activity.findViewById(R.id.id_list);
        NewsFlowAdapter adapter = (NewsFlowAdapter) list.getAdapter();
        waitUntil(() -> adapter.getDataCount() == 8);
        assertEquals("City opens a new riverside park", titles(list).get(0));

        // Scrolling to the end brings the footer up, which asks for the next page: the four older docs.
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitUntil(() -> adapter.getDataCount() == 12);
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitUntil(() -> titles(list).contains("Electric rickshaws get new charging spots"));

        list.scrollToPosition(0);
        waitUntil(() -> titles(list).contains("City opens a new riverside park"));
        list.getChildAt(titles(list).indexOf("City opens a new riverside park")).performClick();
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        String url = article.getStringExtra("key_news_url");
        assertEquals(LauncherStart.server.baseUrl() + "/pages/news/n01", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>City opens a new riverside park</h1>"));
        }
    }

    @Test
    public void theStockSearchFindsAStockByNameAndAddingItPutsItOnTheStockCardWithItsQuote() throws Exception {
        Launcher launcher = LauncherStart.startLauncher();
        // The assistant leaves the stock card out (see above), so its card list is handed the card.
        assertFalse(CardStatusUtils.isCardVisible(launcher, "key_stock"));
        PocoAssistHolderView assistant = (PocoAssistHolderView) ((ViewGroup) launcher.findViewById(R.id.minus_container)).getChildAt(0);
        CardInfo stockCard = null;
        for (CardInfo card : CardManager.getOrderedSources()) {
            stockCard = "key_stock".equals(card.tag) ? card : stockCard;
        }
        assistant.cardAdapter.setData(new ArrayList<>(Collections.singletonList(stockCard)));
        waitUntil(() -> assistant.cardAdapter.viewCache.get(0) != null);
        View card = assistant.cardAdapter.viewCache.get(0);
        // Its first run fills it with the stocks recommended for the phone's country (mcc 404 here).
        waitUntil(() -> rows(card).equals(Arrays.asList("Apple Farms Ltd 412.50", "River Power Corp 88.10")));

        // Its gear opens the stock list, whose "+" opens the search; a name typed there finds the stock, "add" saves it.
        card.findViewById(R.id.header_setting).performClick();
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.add).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((CustomActionBar) search.findViewById(R.id.action_bar)).getEditText().setText("green");
        RecyclerView results = search.findViewById(R.id.recycler_view);
        waitUntil(() -> results.getChildCount() == 1);
        assertEquals("Green Bean Coffee", text(results.getChildAt(0), R.id.name));
        results.getChildAt(0).findViewById(R.id.add).performClick();

        // Back on the assistant, the card lists it with its quote.
        search.finish();
        home.finish();
        assistant.cardAdapter.dispatchEnter();
        waitUntil(() -> rows(card).contains("Green Bean Coffee 54.32"));
        assertEquals(3, rows(card).size());
    }

    @Test
    public void theCricketSettingsListTheSeriesAndThePickedSeriesMatchesLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent the cricket card's gear sends (CricketUtils.openSettings).
        ActivityController<CricketSettingActivity> controller = Robolectric.buildActivity(CricketSettingActivity.class,
                new Intent(app, CricketSettingActivity.class)).setup();
        RecyclerView series = controller.get().findViewById(R.id.lv_tournament_list);
        waitUntil(() -> series.getChildCount() == 3);
        assertEquals("Coastal Cup", text(series.getChildAt(1), R.id.tv_tournament_name));
        series.getChildAt(1).performClick();

        // Leaving the screen loads the picked series' matches for the card.
        controller.pause();
        CricketLoader loader = CricketLoader.getInstance(app);
        waitUntil(() -> !loader.refreshing);
        assertEquals("coastal-cup", loader.tournamentId);
        assertEquals(2, loader.getData().size());
        assertEquals("Bay Sailors vs Port Royals", loader.getData().get(0).getDescription());
        assertFalse(CardStatusUtils.isCardVisible(app, "key_cricket_match"));
    }

    @Test
    public void aLiveMatchsScoresArePolledAgainAfterAPollFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CricketCardStore store = CricketCardStore.getInstance(app);
        CricketLoader loader = CricketLoader.getInstance(app);
        List<List<Match>> loaded = new ArrayList<>();
        CricketLoader.Listener card = new CricketLoader.Listener() {
            @Override
            public void showMatches(List<Match> matches) {
            }

            @Override
            public void onMatchesLoaded(List<Match> matches) {
                loaded.add(matches);
            }

            @Override
            public void ensureData() {
            }
        };
        // The card is shown and the featured series has a live match.
        loader.setListener(card);
        store.tracker.register(store);
        store.start();
        loader.tournamentId = "featured";
        loader.loadMatches(true, false);
        waitUntil(() -> loaded.size() == 1);

        // The next poll finds no server, the one after it finds the server again.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("launcher.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitUntil(() -> loaded.size() == 2);
        System.setProperty("launcher.server", LauncherStart.server.baseUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitUntil(() -> loaded.size() == 3);
        assertEquals("Northern Lions vs Southern Hawks", loaded.get(2).get(0).getDescription());
        store.stop();
    }

    @Test
    public void theAssistantSearchCardShowsAHotWordAndATapSearchesWithIt() throws Exception {
        Launcher launcher = LauncherStart.startLauncher();
        Finger.swipe(launcher, 100, 700);
        PocoAssistHolderView assistant = (PocoAssistHolderView) ((ViewGroup) launcher.findViewById(R.id.minus_container)).getChildAt(0);
        waitUntil(() -> assistant.cardAdapter.viewCache.get(0) instanceof SearchCardView);
        CommonGlobalSearchBar bar = assistant.cardAdapter.viewCache.get(0).findViewById(R.id.search_box);
        TextSwitcher hint = bar.findViewById(R.id.common_global_search_bar_textswitcher);
        waitUntil(() -> "weather today".equals(String.valueOf(((TextView) hint.getCurrentView()).getText())));

        // A tap opens the assistant search with the word as its hint.
        bar.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.mi.android.globallauncher.assistant.search", intent.getAction());
        assertEquals("weather today", ((BingKeyWordModel.KeyWordBean) intent.getSerializableExtra("key_word_bean")).display);
        Finger.swipe(launcher, 700, 100);
    }

    /** Runs the main looper, frames included, until the condition holds (the replies come on other threads). */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The stock card's rows as "name price". */
    private static List<String> rows(View card) {
        List<String> rows = new ArrayList<>();
        ViewGroup list = card.findViewById(R.id.list_view);
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.name) + " " + text(list.getChildAt(i), R.id.price));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    /** The texts of the views tagged "title" in the rows on screen, one per row (empty for rows without). */
    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewWithTag("title");
            titles.add(title instanceof TextView ? String.valueOf(((TextView) title).getText()) : "");
        }
        return titles;
    }
}
