/*
 * Backs the search result list. Each result stock is wrapped in a SearchItem flagged with whether
 * its ticker id is already saved locally, then bound into a SearchResultHolder with the keyword
 * highlighted. Tapping a row opens the stock's detail page through the host activity. The add
 * button adds or removes the stock by flipping the item's flag, redrawing and passing the change
 * to StockManager. selectedCount starts as the number of locally saved stocks at each rebuild and
 * moves by one per add or remove, which caps additions at eight.
 */
package com.mi.android.pocolauncher.assistant.stock.search;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.stock.data.StockManager;
import com.mi.android.pocolauncher.assistant.stock.util.StockUtils;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class SearchResultAdapter extends RecyclerView.Adapter {
    ArrayList<SearchItem> items;
    /**
     * Count of all saved stocks, not only of added results. It is reset on every buildItems and
     * adjusted in updateStockItem.
     */
    private int selectedCount;

    /**
     * Text highlighted in bound rows; the activity sets it after each result update.
     */
    String keyword;

    Context context;
    /**
     * The activity is held weakly and the application context strongly, so the adapter does not
     * keep the screen alive.
     */
    WeakReference<Activity> activityRef;

    private SearchResultHolder.ItemActionListener itemListener = new SearchResultHolder.ItemActionListener() {

        @Override
        public void onItemClick(SearchResultHolder holder) {
            if (context == null || items == null) {
                return;
            }
            // The holder's layout position indexes items; a position outside the list is ignored.
            int position = holder.getLayoutPosition();
            if (position < 0 || position >= items.size()) {
                return;
            }
            StockInfo data = items.get(position).stock;
            if (data != null) {
                // The detail page opens only while the activity is still alive; otherwise the tap
                // is dropped.
                Activity activity = activityRef == null ? null : activityRef.get();
                if (activity != null) {
                    StockUtils.openStockDetail(activity, String.valueOf(data.getTickerIder()));
                }
            }
        }

        @Override
        public void onAddStock(SearchResultHolder holder) {
            updateStockItem(holder.getLayoutPosition(), true);
        }

        @Override
        public void onRemoveStock(SearchResultHolder holder) {
            updateStockItem(holder.getLayoutPosition(), false);
        }
    };

    private WeakReference<View> emptyViewRef;

    public SearchResultAdapter(Context context) {
        // The given context must be an Activity, because it is cast directly.
        Activity activity = (Activity) context;
        activityRef = new WeakReference<Activity>(activity);
        this.context = activity.getApplication();
    }

    /**
     * Saved ticker ids are gathered into a list, and each result is marked added when its id
     * appears there. Example: saved ids [5, 9] and results with ids [9, 12] give added flags
     * [true, false] and selectedCount 2. A null input returns null without touching items, and
     * updateStocks then stores that null, which getItemCount counts as zero rows.
     */
    private ArrayList<SearchItem> buildItems(List<StockInfo> stocks) {
        if (stocks == null) {
            return null;
        }
        long startTime = System.currentTimeMillis();
        List<StockInfo> localStocks = StockManager.getInstance(context).localRepository.loadStocks();
        List<Integer> tickers = new ArrayList<Integer>();
        if (localStocks != null && localStocks.size() > 0) {
            for (StockInfo stock : localStocks) {
                tickers.add(stock.getTickerIder());
            }
        }
        items = new ArrayList<SearchItem>();
        selectedCount = tickers.size();
        for (int i = 0; i < stocks.size(); ++i) {
            SearchItem item = new SearchItem();
            item.stock = stocks.get(i);
            item.tickerId = item.stock.getTickerIder();
            item.added = tickers.contains(stocks.get(i).getTickerIder());
            items.add(item);
        }

        String.valueOf(startTime);
        return items;

    }

    public void updateStocks(List<StockInfo> stocks) {
        items = buildItems(stocks);
        notifyDataSetChanged();
        // When an empty view is referenced, it is shown for a null or empty input and hidden
        // otherwise.
        View emptyView = emptyViewRef == null ? null : emptyViewRef.get();
        if (emptyView != null) {
            emptyView.setVisibility(stocks == null || stocks.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public SearchResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.ms_search_item_view, parent, false);
        return new SearchResultHolder(context, itemView, itemListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchResultHolder) {
            SearchResultHolder h = (SearchResultHolder) holder;
            h.keyword = keyword;
            // With a null list getItemCount is zero, so binding only happens while items exists.
            h.item = items != null ? items.get(position) : null;
            StockInfo stock = h.item.stock;

            // The title mode is reread from preferences on every bind. Mode 0 puts the name in
            // nameView and the symbol in codeView, and 1 swaps them; any other value leaves both
            // texts as they were.
            int titleMode = SharedPrefs.getInt("stock_title_schema", 0);
            if (titleMode == 0) {
                h.nameView.setText(PackageUtils.highlightKeyword(h.selectedColor, stock
                    .getTickerName(), h.keyword));
                h.codeView.setText(PackageUtils.highlightKeyword(h.selectedColor, stock.getTickerSymbol(), h
                    .keyword));

            } else if (titleMode == 1) {
                h.nameView.setText(PackageUtils.highlightKeyword(h.selectedColor, stock
                    .getTickerSymbol(), h.keyword));
                h.codeView.setText(PackageUtils.highlightKeyword(h.selectedColor, stock.getTickerName(), h
                    .keyword));
            }

            h.exchangeView.setText(stock.getExchangeCode());
            // The icon and the accessibility description follow the item's added flag. The holder
            // itself receives add-button clicks and tells them apart from row clicks by view id.
            h.addButton.setImageResource(h.item.added ? R.drawable.ms_stock_added_icon : R
                .drawable.ms_stock_icon_add);
            h.addButton.setOnClickListener(h);
            if (h.item.added) {
                h.addButton.setContentDescription(h.context
                    .getString(R.string.ms_setting_btn_added));
            } else {
                h.addButton.setContentDescription(h.context
                    .getString(R.string.ms_list_icon_add));
            }
        }

    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    private void updateStockItem(int position, boolean added) {
        if (context == null) {
            return;
        }

        // The cap is checked before the position. With selectedCount at 8 an add is refused with a
        // toast, while a remove goes on to the range check. Example: 8 saved, remove one → 7, and
        // an add is then allowed, bringing it back to 8.
        if ((selectedCount >= 8) && added) {

            Activity activity = activityRef == null ? null : activityRef.get();
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(), R.string
                    .ms_stock_toast_add_max_count, Toast.LENGTH_SHORT)
                    .show();
            }
            return;
        }
        if (position < 0 || position >= items.size()) {
            "updateStockItem(), invalid postion:".concat(String.valueOf(position));
            return;
        }
        SearchItem searchItem = items.get(position);

        // The flag and count change in memory and the list redraws before StockManager is told, so
        // the icon updates at once.
        searchItem.added = added;
        if (added) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        notifyDataSetChanged();
        StockManager.getInstance(context).updateStock(searchItem.stock, added);
    }

}
