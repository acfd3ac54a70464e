/*
 * Checks that NewsFlowView lists a first page handed to its presenter, and that tapping a row
 * opens NewsDetailActivity with the story's URL. The activity is built offline, so its own request
 * cannot fill the list. The test calls presenter.onSuccess directly and runs the main looper so
 * the list lays out. It then reads the second row's views by tag and clicks it.
 */
package com.mi.android.newsflow.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.newsflow.R;
import com.mi.android.newsflow.activity.NewsDetailActivity;
import com.mi.android.newsflow.activity.NewsFlowActivity;
import com.mi.android.newsflow.activity.WallpaperShadow;
import com.mi.android.newsflow.bean.NewsFlowItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The news feed of NewsFlowActivity, given a first page as the news repository hands it over. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class NewsFlowViewTest {

    /**
     * Fills only the fields a row binds in this test; every item gets the source "Daily", which
     * the assertion on the second row reads.
     */
    private static NewsFlowItem item(String title, String url, int style) {
        NewsFlowItem item = new NewsFlowItem();
        item.title = title;
        item.source = "Daily";
        item.url = url;
        item.style = style;
        return item;
    }

    @Test
    public void theFirstPageIsListedAndTappingAStoryOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        // As the application does when it is attached.
        SystemUtil.setNormalBaseContext(app);
        // Offline, so the screen's own first request goes nowhere.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The extra mirrors the one the activity is normally started with, 0 as the source.
        NewsFlowActivity activity = Robolectric.buildActivity(NewsFlowActivity.class,
                new Intent(app, NewsFlowActivity.class).putExtra("key_news_from", 0)).setup().get();
        NewsFlowView feed = activity.findViewById(R.id.news_flow_view);
        List<NewsFlowItem> page = new ArrayList<>();
        page.add(item("Monsoon arrives early", "https://news.example/monsoon", 4));
        page.add(item("Markets close higher", "https://news.example/markets", 12));

        // The repository's answer to the first-page request.
        feed.presenter.onSuccess(page);
        // Runs what onSuccess posted, so the adapter binds and the RecyclerView lays out its rows
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.id_list);
        assertEquals(View.GONE, activity.findViewById(R.id.error_view).getVisibility());
        // Position 1 is the second story, the style 12 item; findViewByPosition finds it only once
        // it has been laid out.
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Markets close higher", ((TextView) second.findViewWithTag("title")).getText().toString());
        assertEquals("Daily", ((TextView) second.findViewWithTag("source")).getText().toString());

        // The click is expected to start NewsDetailActivity; the started intent is read from the
        // application's shadow.
        second.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://news.example/markets", opened.getStringExtra("key_news_url"));
    }
}
