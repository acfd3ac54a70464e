/*
 * Shows trending search words from BingSearchManager as a two-column staggered grid, a batch of at
 * most six at a time, and starts a global search for the tapped word. Fetched words are stamped
 * with their set id and cached in keyWords. refresh shows the next batch from that cache and
 * queries again only when six or fewer remain. While a query runs, the adapter shows six blank
 * placeholder cells. A failure, an empty response, or no network with an empty cache shows an
 * error panel with a retry button instead.
 */
package com.mi.android.pocolauncher.assistant.search.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.search.bing.bean.BingKeyWordModel;
import com.mi.android.globallauncher.commonlib.search.bing.manager.BingSearchManager;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.search.callback.KeyWordCallback;
import com.mi.android.pocolauncher.assistant.search.model.SearchEngineInfo;
import com.mi.android.pocolauncher.assistant.util.AnalyticsReporter;
import com.mi.game.util.NetworkUtils2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchPopularKeyWords extends FrameLayout {
    /**
     * Fetched words not yet shown; updateAdapter takes each batch from the front.
     */
    private CopyOnWriteArrayList<BingKeyWordModel.KeyWordBean> keyWords = new CopyOnWriteArrayList<>();
    private SearchKeyWordsAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The running query, disposed before a new one starts so an older response can't also append
     * to the cache.
     */
    public Disposable disposable;
    private RelativeLayout errorView;

    public SearchPopularKeyWords(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchPopularKeyWords(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ms_search_page_popular_card_content, this, true);
        errorView = findViewById(R.id.error_view);
        findViewById(R.id.btn_retry).setOnClickListener(this::onRetryClick);
        adapter = new SearchKeyWordsAdapter(context);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // Loading begins as soon as the view is built, with no wait for attach.
        refresh();
    }

    @SensorsDataInstrumented
    private void onRetryClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        refresh();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window becomes visible, a loaded batch is reported as seen again.
        if (visibility == VISIBLE && adapter != null) {
            adapter.reportSeen();
        }
    }

    private void setContentVisible(boolean show) {
        if (recyclerView != null) recyclerView.setVisibility(show ? VISIBLE : GONE);
        if (errorView != null) errorView.setVisibility(show ? GONE : VISIBLE);
    }

    public final void refresh() {
        // Query new words only when the cache can't fill another batch; otherwise show the next cached batch.
        if (keyWords.size() <= 6 && (NetworkUtils2.isNetworkConnected(getContext()) || keyWords.size() <= 0)) {
            // Example: with 10 cached words, the first refresh shows 6 and keeps 4. The next
            // refresh queries if online, since 4 <= 6, and shows the last 4 if offline. Offline
            // with an empty cache this branch shows the error panel.
            if (!NetworkUtils2.isNetworkConnected(getContext())) {
                setContentVisible(false);
                return;
            }
            setContentVisible(true);
            if (disposable != null) {
                disposable.dispose();
            }
            if (adapter != null) {
                // Placeholders replace the shown words while the query runs.
                adapter.showLoading();
            }
            disposable = BingSearchManager.INSTANCE.queryHotKeyWords(this::onKeyWordsLoaded, this::onKeyWordsError);
        } else {
            updateAdapter();
        }
    }

    private void onKeyWordsLoaded(BingKeyWordModel model) {
        if (adapter != null) {
            Log.d("SearchKeywords", "refresh: " + model);
            if (model != null && model.list != null && !model.list.isEmpty()) {
                for (BingKeyWordModel.KeyWordBean bean : model.list) {
                    // Each word keeps its response's set id, which onItemClick later passes to
                    // reportClick.
                    bean.setid = model.setid;
                }
                keyWords.addAll(model.list);
                updateAdapter();
            } else {
                // A null or empty response is treated like a failure and shows the error panel.
                setContentVisible(false);
            }
        }
    }

    private void onKeyWordsError(Throwable throwable) {
        Log.d("SearchKeywords", "refresh: ", throwable);
        setContentVisible(false);
    }

    // Shows at most six words and removes them from the cache.
    private void updateAdapter() {
        // Example: with 10 cached words, the first 6 go to the adapter and 4 stay; with exactly 6,
        // all are shown and the cache empties.
        if (adapter != null) {
            if (keyWords.size() > 6) {
                List<BingKeyWordModel.KeyWordBean> models = keyWords.subList(0, 6);
                adapter.setItems(models);
                // setItems has already copied the sublist, so removing those words here does not
                // change what the adapter shows.
                keyWords.removeAll(models);
            } else {
                adapter.setItems(keyWords);
                // The adapter keeps its words after this clear because setItems copied them into
                // its own list.
                keyWords.clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setKeyWordCallback(KeyWordCallback callback) {
        if (adapter != null) {
            adapter.callback = callback;
        }
    }

    static final class SearchKeyWordsAdapter extends RecyclerView.Adapter {
        private Context context;
        /**
         * Starts in LOADING so the grid shows placeholders until words arrive.
         */
        private State state = State.LOADING;
        private List<BingKeyWordModel.KeyWordBean> items = new ArrayList<>();
        KeyWordCallback callback;

        public SearchKeyWordsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final int getItemCount() {
            if (state == State.LOADING) {
                // Six placeholder cells, the size of one batch.
                return 6;
            }
            return items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.ms_search_popular_words_item, parent, false);
            WordViewHolder holder = new WordViewHolder(root);
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WordViewHolder wordViewHolder = (WordViewHolder) holder;
            if (state == State.LOADED) {
                // A bound outside the items is left as is.
                if (position >= 0 && position < items.size()) {
                    BingKeyWordModel.KeyWordBean bean = items.get(position);
                    // Clears the placeholder background a recycled cell may still carry.
                    wordViewHolder.itemView.setBackground(null);
                    wordViewHolder.titleView.setText(bean.display);
                    wordViewHolder.itemView.setOnClickListener(v -> onItemClick(bean, v));
                }
            } else if (state == State.LOADING) {
                wordViewHolder.titleView.setText("");
                wordViewHolder.itemView.setOnClickListener(null);
                wordViewHolder.itemView.setBackgroundResource(R.color.ms_global_search_box_bg);
            }
        }

        public final void setItems(List<BingKeyWordModel.KeyWordBean> list) {
            // A null or empty list is ignored, leaving the state and the shown items unchanged.
            if (list != null && !list.isEmpty()) {
                items.clear();
                items.addAll(list);
                state = State.LOADED;
                // Each new batch is reported as seen as soon as it is set.
                reportSeen();
                notifyDataSetChanged();
            }
        }

        public final void showLoading() {
            state = State.LOADING;
            notifyDataSetChanged();
        }

        public final void reportSeen() {
            if (state == State.LOADED) {
                BingSearchManager bingSearchManager = BingSearchManager.INSTANCE;
                // Reports the manager's current set id, not the ids stamped on the shown words.
                bingSearchManager.reportSeen(bingSearchManager.getSetId());
            }
        }

        private void onItemClick(BingKeyWordModel.KeyWordBean bean, View v) {
            // Uses the set id stamped on the word when its response arrived.
            BingSearchManager.INSTANCE.reportClick(bean.setid, bean.id);
            String word = bean.display;
            SearchEngineInfo.INSTANCE.startGlobalSearch(context, word);
            AnalyticsReporter.reportShortcutClick(2, String.valueOf(SearchEngineInfo.INSTANCE.getSearchSource()));
        }

        enum State {
            LOADING,
            LOADED,
        }
    }

    static final class WordViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public WordViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text);

        }
    }
}
