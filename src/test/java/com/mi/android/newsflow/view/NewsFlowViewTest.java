package com.mi.android.newsflow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.newsflow.R;
import com.mi.android.newsflow.activity.NewsDetailActivity;
import com.mi.android.newsflow.bean.NewsFlowItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The news feed screen. NewsFlowActivity itself cannot start on this host (Robolectric 4.18.1 on
 * SDK 35 fails to load WallpaperManager, which its onCreate calls), so the feed is driven here
 * through its own layout and view, set up the way NewsFlowActivity.onCreate sets them up.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFlowViewTest {
    private Application app;
    private AppCompatActivity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As the application does when it is attached.
        SystemUtil.setNormalBaseContext(app);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setContentView(R.layout.nf_news_flow_activity);
    }

    private NewsFlowView feed() {
        NewsFlowView feed = host.findViewById(R.id.news_flow_view);
        feed.setRefreshView(host.findViewById(R.id.btn_scroll_top));
        return feed;
    }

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
        NewsFlowView feed = feed();
        List<NewsFlowItem> page = new ArrayList<>();
        page.add(item("Monsoon arrives early", "https://news.example/monsoon", 4));
        page.add(item("Markets close higher", "https://news.example/markets", 12));

        // The repository's answer to the first-page request.
        feed.presenter.onSuccess(page);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = host.findViewById(R.id.id_list);
        assertEquals(View.GONE, host.findViewById(R.id.error_view).getVisibility());
        assertFalse(((SwipeRefreshLayout) host.findViewById(R.id.swipe_layout)).isRefreshing());
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Markets close higher", ((TextView) second.findViewWithTag("title")).getText().toString());
        assertEquals("Daily", ((TextView) second.findViewWithTag("source")).getText().toString());

        second.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://news.example/markets", opened.getStringExtra("key_news_url"));
    }

    @Test
    public void withNoNewsServerTheFeedSaysSoAndRetryAsksAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        NewsFlowView feed = feed();
        View errorPanel = host.findViewById(R.id.error_view);

        // NewsFlowActivity.onCreate asks for the first page this way.
        feed.presenter.onRefreshDone();
        assertEquals(View.VISIBLE, host.findViewById(R.id.view_loading).getVisibility());
        waitUntilShown(errorPanel);

        assertEquals(View.VISIBLE, host.findViewById(R.id.view_error).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.view_loading).getVisibility());
        assertEquals(app.getString(R.string.nf_news_flow_detail_network_error),
                ((TextView) host.findViewById(R.id.txt_error)).getText().toString());
        assertEquals(app.getString(R.string.nf_network_error), ShadowToast.getTextOfLatestToast());

        host.findViewById(R.id.btn_try_again).performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.view_loading).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.view_error).getVisibility());
        waitUntilShown(host.findViewById(R.id.view_error));
    }

    /** The request runs on a worker thread and answers on the main thread. */
    private static void waitUntilShown(View view) throws InterruptedException {
        for (int i = 0; i < 200 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(view.getVisibility() == View.VISIBLE);
    }
}
