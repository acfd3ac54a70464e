/*
 * Launcher card that shows a news list, a hint page (loading, empty or offline) and a short status
 * line. News arrives through dataListener, which posts to CardHandler so that refreshView runs on
 * the handler's thread. refreshView inflates the list on first use and then swaps in new items,
 * reports that nothing is new, or shows a hint page. loadData starts a network fetch when online
 * and picks between the status line and the hint page. Timed status changes go through handler
 * messages 1 to 3. The static lastRefreshTime limits fetchData to one refresh per
 * refreshIntervalMs.
 */
package com.mi.android.pocolauncher.assistant.cards.newsflow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.newsflow.NativeAdLoader;
import com.mi.android.pocolauncher.assistant.cards.newsflow.NewsFlowUpdater;
import com.mi.android.pocolauncher.assistant.cards.newsflow.adapter.NewsFlowAdapter;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.manager.NewsFlowManager;
import com.mi.android.pocolauncher.assistant.cards.newsflow.module.model.NewsFlowItem;
import com.mi.android.pocolauncher.assistant.cards.newsflow.registry.NewsFlowRegistry;
import com.mi.android.pocolauncher.assistant.model.CardInfo;
import com.mi.android.pocolauncher.assistant.util.NetworkUtils2;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.mi.android.pocolauncher.assistant.widget.LinearLayoutForListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

public class NewsFlowCardView extends BaseView {

    /**
     * 1800000 ms is 30 minutes, and fetchData refreshes only after more than this has passed since
     * lastRefreshTime.
     */
    public static long refreshIntervalMs = 1800000; // 刷新的时间设置 1800000

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view.
     */
    private CardHandler handler = new CardHandler(this);

    private View contentView, hintPage, emptyPage, unconnectedPage, refreshingPage;
    private ViewStub contentStub, hintStub;
    private LinearLayoutForListView listView;
    private NewsFlowAdapter newsAdapter;

    private NewsFlowItem currentItem;
    /**
     * This field holds the only strong reference to the lambda, because NewsFlowUpdater.listener
     * holds it weakly.
     */
    private NewsFlowUpdater.UpdateListener dataListener = (isNew, newNewsFlowItem) -> postRefreshView(isNew, newNewsFlowItem);

    private NewsFlowManager manager;
    private TextView statusText;
    /**
     * attached is set on the first attach and never cleared. networkConnected is a cached flag,
     * refreshed in onFinishInflate and on connectivity intents.
     */
    private boolean attached, networkConnected;


    /**
     * Static, so it is shared by every instance. refreshView sets it to 0 to force a refresh on
     * the next fetchData.
     */
    private static long lastRefreshTime;

    public NewsFlowCardView(Context context) {
        this(context, null);
    }

    public NewsFlowCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsFlowCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        manager = NewsFlowManager.getInstance(context);
    }

    private void postRefreshView(final boolean isNew, final NewsFlowItem newNewsFlowItem) {
        // Updates can arrive on an executor thread, so the view work is posted to the handler.
        handler.post(() -> refreshView(isNew, newNewsFlowItem));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach listens to the registry again, since detach stops it. The rest runs only on
        // the first attach of this instance, because attached is never cleared.
        NewsFlowRegistry.getInstance(getContext().getApplicationContext()).listeners.add(manager);
        if (!attached) {
            NewsFlowUpdater.listener = new WeakReference<>(dataListener);
            manager.loadCachedNews();
            // currentItem is set only inside posted refreshView calls, so on first attach it is
            // still null here and loadData shows the loading hint page.
            loadData();
            attached = true;
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NewsFlowRegistry.getInstance(getContext().getApplicationContext()).listeners.remove(manager);
    }

    @Override
    public void onFinishInflate() {
        Log.d("NewsFlowCardView", "onFinishInflate: ");
        super.onFinishInflate();
        statusText = findViewById(R.id.refresh_status_hint_text);
        contentStub = findViewById(R.id.news_flow_main_view);
        hintStub = findViewById(R.id.hint_page);

        // This must be read before showHintPage so that the hint page can choose between the
        // offline and loading pages.
        networkConnected = NetworkUtils2.isConnected(getContext());

        // Inflating the hint stub here means hintPage is non-null, which hideHintPage relies on,
        // since it has no null check.
        showHintPage(true);
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public final Object fetchData() {
        // A refresh needs a first attach and more than refreshIntervalMs since the last refresh.
        // Math.abs also triggers one if the clock moved back by more than the interval. With
        // lastRefreshTime at 0, the gap is huge, so the refresh runs.
        if (attached && !(Math.abs(System.currentTimeMillis() - lastRefreshTime) <= refreshIntervalMs)) {
            manager.loadCachedNews();
            // Posted, so loadData runs on the handler thread after any work already queued.
            handler.post(() -> refreshFromTimer());
        }
        return null;
    }

    private void refreshFromTimer() {
        loadData();
    }

    private void loadData() {
        if (networkConnected) {
            manager.fetchNewsFlowInfos();
        }

        // With a list already shown, only the status line changes. Otherwise the loading hint, or
        // the offline hint, covers the card.
        if (hasDocs(currentItem)) {
            showStatus(0);
        } else {
            showHintPage(true);
        }
    }

    /**
     * Status 0 shows the refreshing text, or the offline text when offline. Status 1 queues
     * message 2 after 500 ms, and status 2 shows no new items at once. Messages 1 to 3 are removed
     * first, so only the latest timeline runs. For example, a refresh at 0 s queues message 3 for
     * 10 s, and new items at 4 s cancel it through showStatus(1).
     */
    private void showStatus(int status) {

        if (statusText.getVisibility() != View.VISIBLE) {
            statusText.setVisibility(View.VISIBLE);
        }
        hideHintPage();
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        switch (status) {
            case 0:
                if (networkConnected) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.ms_news_flow_refreshing_status_hint);
                    // If no data has arrived within 10 s, message 3 shows the no-new-items text.
                    handler.sendEmptyMessageDelayed(3, 10000L);
                    return;
                }
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.ms_news_flow_unconnect_network_status_hint);
                return;
            case 1:
                handler.sendEmptyMessageDelayed(2, 500L);
                return;
            case 2:
                showNoNewItems();
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taking ACTION_DOWN makes this view the target for the rest of that gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Both rebind methods clear the list first. They are guarded by newsAdapter because listView
     * and newsAdapter are created together in refreshView.
     */
    private void bindAdapterItems() {
        if (newsAdapter != null) {
            listView.removeAllViews();
            newsAdapter.setItems(currentItem);
        }
    }

    private void refreshAdapter() {
        if (newsAdapter != null) {
            listView.removeAllViews();
            newsAdapter.setItems(newsAdapter.newsFlowItem);
        }
    }

    /**
     * False for null, for other types, and for an item whose docs are null or empty.
     */
    private static boolean hasDocs(Object obj) {
        return (obj instanceof NewsFlowItem) && ((NewsFlowItem) obj).getDocs() != null && !((NewsFlowItem) obj).getDocs().isEmpty();
    }

    /**
     * When online, showLoading picks the refreshing page over the empty page. When offline, the
     * unconnected page is shown and showLoading is ignored. The status line is always hidden.
     */
    private void showHintPage(boolean showLoading) {
        if (hintPage == null) {
            hintPage = hintStub.inflate();
            refreshingPage = hintPage.findViewById(R.id.refreshing_page);
            emptyPage = hintPage.findViewById(R.id.empty_page);
            // Tapping the empty page retries the load.
            emptyPage.setOnClickListener(this::onHeaderClick);
            unconnectedPage = hintPage.findViewById(R.id.unconnect_network);
        }
        if (networkConnected) {
            if (showLoading) {
                emptyPage.setVisibility(View.GONE);
                refreshingPage.setVisibility(View.VISIBLE);
            } else {
                emptyPage.setVisibility(View.VISIBLE);
                refreshingPage.setVisibility(View.GONE);
            }
            unconnectedPage.setVisibility(View.GONE);
        } else {
            refreshingPage.setVisibility(View.GONE);
            emptyPage.setVisibility(View.GONE);
            unconnectedPage.setVisibility(View.VISIBLE);
        }
        hintPage.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
    }

    @SensorsDataInstrumented
    private void onHeaderClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        loadData();
    }

    private void hideHintPage() {
        if (hintPage.getVisibility() == View.VISIBLE) {
            hintPage.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
    }

    /**
     * Acts only when online. It shows the text and queues message 1 to hide it after 2 s.
     */
    private void showNoNewItems() {
        if (networkConnected) {
            handler.sendEmptyMessageDelayed(1, 2000L);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.ms_news_flow_no_new_items_hint);
        }

    }

    @Override
    public final void onHide() {
        super.onHide();
        // Hiding the card is when the timed refresh is checked.
        fetchData();
    }

    @Override
    public final void onClose() {
        super.onClose();
        NativeAdLoader.getInstance().reset();
        // Rebinds the items the adapter already holds, not currentItem.
        refreshAdapter();
    }

    @Override
    public final void onCardReady(CardInfo cardInfo) {
        super.onCardReady(cardInfo);
        if (newsAdapter != null) {
            newsAdapter.getCount();
        }
        handler.post(() -> refreshAdapter());
    }

    @Override
    public final void onIntentReceived(Context context, Intent intent) {
        super.onIntentReceived(context, intent);
        // Updates the cached flag, then reloads, so a restored connection starts a fetch.
        if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            networkConnected = NetworkUtils2.isConnected(getContext());
            loadData();
        }
    }

    @Override
    public final boolean isExpandable() {
        return false;
    }

    /**
     * The content view and adapter are built on the first call. Every call counts as a refresh for
     * the interval check.
     */
    private void refreshView(boolean isNew, NewsFlowItem newsFlowItem) {

        if (contentView == null) {
            Log.d("NewsFlowCardView", "showContentView: mContentView");
            contentView = contentStub.inflate();
            listView = findViewById(R.id.listview_news_flow);
            newsAdapter = new NewsFlowAdapter(listView, getContext());
            listView.setAdapter(newsAdapter);
        }
        contentView.setVisibility(View.VISIBLE);
        "refreshView: ".concat(String.valueOf(isNew));

        lastRefreshTime = System.currentTimeMillis();

        if (hasDocs(currentItem)) {
            // An old list plus new items with docs replaces the list, and the status line clears
            // after 500 ms when online. Anything else shows no new items and rebinds the old list.
            if (isNew && hasDocs(newsFlowItem)) {
                currentItem = newsFlowItem;
                bindAdapterItems();
                showStatus(1);
                return;
            }
            showStatus(2);
            refreshAdapter();
            return;
        }

        // With nothing shown yet, incoming docs replace the hint page. Empty data that is new
        // keeps the loading hint.
        if (hasDocs(newsFlowItem)) {
            currentItem = newsFlowItem;
            bindAdapterItems();
            hideHintPage();
            return;
        } else if (isNew) {
            showHintPage(true);
            return;
        } else {
            // Empty cached data resets the timer, so the next fetchData refreshes at once, and
            // shows the empty page.
            lastRefreshTime = 0L;
            showHintPage(false);
            return;
        }
    }

    /**
     * Holds the view weakly, so pending delayed messages do not keep a discarded card alive.
     * Messages that arrive after it is collected are dropped.
     */
    static final class CardHandler extends Handler {
        WeakReference<NewsFlowCardView> cardView;

        public CardHandler(NewsFlowCardView cardView) {
            super();
            this.cardView = new WeakReference<>(cardView);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            NewsFlowCardView view = cardView.get();
            if (view == null) {
                return;
            }
            "handleMessage: what =  ".concat(String.valueOf(what));
            switch (what) {
                // Message 1 hides the status line. Message 2 hides it when online and otherwise
                // shows the offline text. Message 3 shows no new items, which in turn queues
                // message 1.
                case 1:
                    view.statusText.setVisibility(View.GONE);
                    return;
                case 2:
                    if (view.networkConnected) {
                        view.statusText.setVisibility(View.GONE);
                        return;
                    }
                    view.statusText.setText(R.string.ms_news_flow_unconnect_network_status_hint);
                    view.statusText.setVisibility(View.VISIBLE);
                    return;
                case 3:
                    view.showNoNewItems();
                    return;
                default:
                    return;
            }
        }
    }
}
