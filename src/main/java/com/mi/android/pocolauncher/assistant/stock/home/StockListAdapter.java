/*
 * Supplies the user's saved stocks to an adapter view, one StockItemHolder per row; the stocks are
 * loaded once from the local repository when the adapter is built. Each row view is inflated once
 * and keeps its holder in the view's tag. The holder is rebound each time with the shared delete
 * and click listeners, the drag listener when one is set, and the current title-mode preference. A
 * delete removes the row from the in-memory list, unsaves the stock through StockManager and
 * redraws. A tap opens the stock's detail page by ticker id.
 */
package com.mi.android.pocolauncher.assistant.stock.home;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.stock.data.StockManager;
import com.mi.android.pocolauncher.assistant.stock.util.StockUtils;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

public final class StockListAdapter extends BaseAdapter {
    Context context;
    List<StockInfo> stocks;
    /**
     * Maps each stock to its index at the last rebuildPositions call and backs getItemId. For
     * stocks that compare equal, the later index wins, since put overwrites.
     */
    HashMap<StockInfo, Integer> stockPositions = new HashMap<StockInfo, Integer>();
    StockItemHolder.DragListener dragListener;
    Disposable subscription;

    /**
     * A missing list or context, or a position outside the list, is ignored, so a position carried
     * by a recycled row cannot throw here.
     */
    private StockItemHolder.DeleteListener deleteListener = new StockItemHolder.DeleteListener() {
        @Override
        public void onDelete(int position) {
            "delete ".concat(String.valueOf(position));
            if (stocks == null || context == null || position < 0 || position >= stocks.size()) {
                return;
            }
            // Taken out of the list before it is unsaved, since the unsave's notification replaces
            // the list from another thread. A null entry is not unsaved.
            StockInfo stock = stocks.remove(position);
            if (stock != null) {
                StockManager.getInstance(context).updateStock(stock, false);
            }
            notifyDataSetChanged();
        }
    };

    private StockItemHolder.ItemClickListener clickListener = new StockItemHolder.ItemClickListener() {
        @Override
        public void onItemClick(int position) {

            if (stocks == null || context == null) {
                return;
            }

            // A position is only acted on when it is in range and holds a non-null stock. The
            // detail page is addressed by the ticker id turned into a string.
            if (position >= 0 && position < stocks.size() && stocks.get(position) != null) {
                StockUtils.openStockDetail(context, String.valueOf(stocks.get(position).getTickerIder()));
            }
        }
    };

    public StockListAdapter(Context context) {
        this.context = context;
        stocks = StockManager.getInstance(context).localRepository.loadStocks();
        rebuildPositions();
    }

    /**
     * Recomputes stockPositions from the current list; a null or empty list leaves the map empty.
     * Example: stocks [A, B, C] give A→0, B→1, C→2.
     */
    void rebuildPositions() {
        stockPositions.clear();
        if (stocks == null || stocks.size() == 0) {
            return;
        }
        for (int i = 0; i < stocks.size(); ++i) {
            stockPositions.put(stocks.get(i), i);
        }
    }

    @Override
    public int getCount() {
        if (stocks != null) {
            return stocks.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index stored for this stock at the last rebuild, unboxed to long.
        // Out-of-range positions give -1.
        if (position >= 0 && position < stocks.size()) {
            return stockPositions.get(getItem(position));
        }
        return -1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are reported as stable only below API level 20 (KITKAT_WATCH); from 20 on, the
        // method returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            return true;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockItemHolder holder;
        // A new row is inflated and its holder stored as the tag. A recycled row reuses the holder
        // from its tag, so the view lookups run once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ms_stock_item_view, null);
            holder = new StockItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StockItemHolder) convertView.getTag();
        }

        // The drag listener is only replaced when one is set, so a recycled holder keeps whatever
        // listener it had before.
        if (dragListener != null) {
            holder.dragListener = dragListener;
        }
        holder.deleteListener = deleteListener;
        // The title mode is read from preferences on every bind, so a change shows on the next
        // redraw. Mode 0 puts the ticker name in nameView and the symbol in codeView, and 1 swaps
        // them; any other value leaves both texts as they were.
        holder.titleMode = SharedPrefs.getInt("stock_title_schema", 0);
        holder.clickListener = clickListener;

        StockInfo stock = stocks.get(position);
        holder.position = position;
        if (holder.titleMode == 0) {
            holder.nameView.setText(stock.getTickerName());
            holder.codeView.setText(stock.getTickerSymbol());
        } else if (holder.titleMode == 1) {
            holder.nameView.setText(stock.getTickerSymbol());
            holder.codeView.setText(stock.getTickerName());
        }
        holder.exchangeView.setText(stock.getExchangeCode());

        return convertView;
    }
}
