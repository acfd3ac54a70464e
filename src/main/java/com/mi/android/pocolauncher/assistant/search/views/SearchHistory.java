/*
 * A recent-search panel that keeps up to five keywords, newest first, in a vertical list and saves
 * them as JSON under the "search_history" preference. The two-argument constructor inflates the
 * layout and restores the saved list, hiding the panel when nothing usable is stored. Each change
 * the adapter makes, whether adding, moving, deleting one row or clearing all, writes the list
 * back at once. Tapping a row moves it to the top, launches a search through SearchEngineInfo and
 * reports the click. The clear button wipes the list and hides the panel.
 */
package com.mi.android.pocolauncher.assistant.search.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.util.GsonUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.search.bean.HistoryBean;
import com.mi.android.pocolauncher.assistant.search.callback.KeyWordCallback;
import com.mi.android.pocolauncher.assistant.search.model.SearchEngineInfo;
import com.mi.android.pocolauncher.assistant.util.AnalyticsReporter;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory extends LinearLayout {

    /**
     * Owns the history list; items is package-visible so the panel can fill it directly when
     * restoring.
     */
    static final class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

        KeyWordCallback clickListener;

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.ms_search_keywords_item, parent, false);
            return new HistoryViewHolder(v);
        }

        List<HistoryBean> items = new ArrayList<>();


        private Context context;

        public HistoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            Log.d("HistoryAdapter", "onBindViewHolder: " + items);
            String keyword = items.get(position).getKey();
            holder.titleView.setText(keyword);
            holder.itemView.setOnClickListener((view) -> {
                this.onItemClick(position, keyword, view);
            });
            // Each row's delete icon removes that row and saves the rest.
            holder.deleteIcon.setOnClickListener(view -> {
                onDeleteItem(position, view);
            });
        }

        // Moves an existing key to the top, or inserts it and keeps at most five entries
        public final void addHistory(String key) {
            // Example with [a, b, c, d, e]: addHistory("c") gives [c, a, b, d, e], and
            // addHistory("f") gives [f, a, b, c, d], dropping e.
            int index = indexOfKey(key);
            if (index >= 0) {
                HistoryBean bean = items.get(index);
                items.remove(index);
                items.add(0,bean);

            }else {
                items.add(0, new HistoryBean(key));
                if (items.size() > 5) {
                    items.remove(items.size() - 1);
                }
            }
            notifyDataSetChanged();
            // Saved right after the change, so the stored JSON follows the list.
            SharedPrefs.putString("search_history", GsonUtils.toJson(items));
        }

        private int indexOfKey(String key) {
            // Null or empty keys match nothing, so they are treated as new.
            if (TextUtils.isEmpty(key))
                return -1;

            for (int i = 0; i < items.size(); i++) {
                if (TextUtils.equals(items.get(i).getKey(), key)) {
                    return i;
                }
            }

            return -1;
        }

        public final void clearHistory() {
            this.items.clear();
            notifyDataSetChanged();
            // An empty string reads back as no history, so the next constructor run hides the
            // panel.
            SharedPrefs.putString("search_history", "");
            return;
        }

        private void onItemClick(int position, String keyword, View view) {

            // A row already at the top needs no reordering, which also skips a save.
            if (position != 0) {
                addHistory(keyword);
            }

            SearchEngineInfo.INSTANCE.startGlobalSearch(context, keyword);

            // The first argument is fixed at 1 here; the second is the source last set through
            // updateSearchSourceConfig.
            AnalyticsReporter.reportGlobalSearchClick(1, SearchEngineInfo.INSTANCE.getSearchSource());
        }

        private void onDeleteItem(int position, View view) {
            items.remove(position);
            notifyDataSetChanged();

            SharedPrefs.putString("search_history", GsonUtils.toJson(items));

        }

        @Override
        public final int getItemCount() {
            return this.items.size();
        }

    }

    static final class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        private ImageView deleteIcon;


        public HistoryViewHolder(View itemView) {
            super(itemView);

            this.titleView = itemView.findViewById(R.id.title);
            deleteIcon = itemView.findViewById(R.id.delete);
            // The suggestion list uses the same row layout; here its delete icon is made visible.
            deleteIcon.setVisibility(VISIBLE);
        }
    }


    private RecyclerView historyList;
    private HistoryAdapter historyAdapter;

    private ImageView deleteButton;

    /**
     * Only this constructor inflates and restores; the three-argument one just calls super, which
     * is why later methods check historyAdapter for null.
     */
    public SearchHistory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        LayoutInflater.from(context).inflate(R.layout.ms_search_history_layout, this, true);

        historyAdapter = new HistoryAdapter(getContext());

        historyList = findViewById(R.id.history);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(linearLayoutManager);
        historyList.setAdapter(historyAdapter);

        deleteButton = findViewById(R.id.delete_history);
        deleteButton.setOnClickListener(this::onDeleteClick);

        String dataString = SharedPrefs.getString("search_history", null);
        Log.d("SearchHistory", "loadData: " + dataString);
        if (!TextUtils.isEmpty(dataString)) {
            List<HistoryBean> dataList = null;
            try {
                // Parses the stored JSON array of HistoryBean objects; any parse error goes to the
                // catch below.
                dataList = GsonUtils.fromJsonToList(dataString, HistoryBean[].class);
                if (!dataList.isEmpty()) {
                    setVisibility(VISIBLE);
                }
                if (dataList != null) {
                    dataList = dataList.size() > 5 ? new ArrayList<>(dataList.subList(0, 4)) : dataList;
                    historyAdapter.items.addAll(dataList);
                    historyAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Stored history is unreadable: drop it
                SharedPrefs.putString("search_history", null);
                if (historyAdapter != null) {
                    // clearHistory also writes an empty string, so the next load finds no history.
                    historyAdapter.clearHistory();
                }
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    public SearchHistory (Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @SensorsDataInstrumented
    private void onDeleteClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (historyAdapter != null) {
            historyAdapter.clearHistory();
            // The panel is hidden only when the adapter exists; clearing also saves the empty
            // history.
            setVisibility(GONE);
        }
    }

    /**
     * Adding a keyword shows the panel again if a load or a clear left it hidden.
     */
    public final void addHistory(String history) {
        if(historyAdapter != null)     {
            historyAdapter.addHistory(history);
            if(getVisibility()!= VISIBLE){
                setVisibility(VISIBLE);
            }
        }
    }

    public void setHistoryClickListener(KeyWordCallback callback) {

        if(historyAdapter != null) {
            historyAdapter.clickListener = callback;
        }
    }

}
