/*
 * Binds a list of stock quotes to list rows and opens a tapped ticker outside the launcher.
 * Callers assign stockList directly and call updateSchema to reload the color and title
 * preferences, which also refreshes the list. getView reuses one ViewHolder per row and stamps it
 * with the row position and the shared click listener. When a row is tapped, the listener turns
 * that position back into a StockInfo.
 */
package com.mi.android.pocolauncher.assistant.stock.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.stock.data.StockPreferences;
import com.mi.android.pocolauncher.assistant.stock.util.StockUtils;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;
import com.mi.launcher.analytics.EventBuilder;

import java.util.List;

public final class StockAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read from StockPreferences in updateSchema. 1 selects one color scheme for change values and
     * becomes color=1 in the web URL; any other value becomes color=2.
     */
    private int colorSchema;
    /**
     * 0 puts the ticker name in the name view and the symbol below it; any other value swaps them.
     */
    private int titleSchema;
    public List<StockInfo> stockList;

    /**
     * One listener is shared by all rows and reads the holder's current position, set in getView,
     * so a recycled row reports the item it shows now.
     */
    private ViewHolder.ItemClickListener itemClickListener = viewHolder -> {
        StockInfo stockInfo = (StockInfo) getItem(viewHolder.position);
        if (stockInfo != null) {
            EventBuilder.create("MS_Stock").send();
            String tickerId = String.valueOf(stockInfo.getTickerIder());
            String color = colorSchema == 1 ? "1" : "2";
            String language = StockUtils.getWebLanguage(context);
            String deepLink = String.format("webull://third/tickerdetail?tickerId=%s&source=examplevendor", tickerId);
            String webUrl = String.format("https://m.webull.com/mi/ticker/%s?theme=2&color=%s&hl=%s", tickerId, color, language);
            // Open the ticker in the Webull app when installed, otherwise fall back to the web page
            try {
                if (StockUtils.isPackageInstalled(context, "org.dayup.stocks")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                    // NEW_TASK lets the launch work from a context that is not an Activity, and
                    // CLEAR_TASK starts the target app in a fresh task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } else {
                    StockUtils.openWebPage(context, webUrl);
                }
            } catch (ActivityNotFoundException e) {
                // Also covers the case where the package is installed but nothing handles the deep
                // link.
                StockUtils.openWebPage(context, webUrl);
            }
        }
    };

    public StockAdapter(Context context) {
        this.context = context;
    }

    /**
     * Until this runs, both schema fields stay 0; notifyDataSetChanged redraws the visible rows
     * with the new values.
     */
    public final void updateSchema() {
        colorSchema = StockPreferences.getColorSchema(context);
        titleSchema = SharedPrefs.getInt("stock_title_schema", 0);

        new StringBuilder("notifyChange(), mColorSchema:").append(colorSchema).append(" mTitleSchema = ").append(titleSchema);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        if (stockList != null) {
            return stockList.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        return stockList.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Context context;

        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.ms_card_view_stock_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Used to hide the divider under the final row only.
        boolean isLastItem = position == getCount() - 1;
        StockInfo stock = (StockInfo) getItem(position);
        int colorScheme = colorSchema;
        int titleSchema = this.titleSchema;
        context = this.context;

        holder.position = position;

        if (titleSchema == 0) {
            holder.nameView.setText(stock.getTickerName());
            holder.symbolView.setText(stock.getTickerSymbol());
        } else {
            holder.nameView.setText(stock.getTickerSymbol());
            holder.symbolView.setText(stock.getTickerName());
        }
        holder.marketView.setText(stock.getExchangeCode());

        // An empty close price blanks both price and currency, so a recycled row shows no stale
        // values.
        if (!TextUtils.isEmpty(stock.getClose())) {
            holder.priceView.setText(stock.getClose());
            holder.priceExtView.setText(stock.getCurrency());
        } else {
            holder.priceView.setText("");
            holder.priceExtView.setText("");
        }

        // The sign comes from the change ratio and drives the color of both the change view and
        // the rate view.
        boolean isPositiveChange = StockUtils.isPositiveChange(stock.getChangeRatio());
        String change = stock.getChange();
        if (!TextUtils.isEmpty(change)) {
            holder.changeView.setText(change, colorScheme, isPositiveChange);
        } else {
            holder.changeView.setText("");
        }
        String changeRatio = stock.getChangeRatio();

        // A plain fraction is scaled to a percent before formatting, e.g. "0.0123" gives 1.23. A
        // value that already contains % and an empty value both leave the rate view blank.
        if (!TextUtils.isEmpty(changeRatio) && !changeRatio.contains("%")) {
            changeRatio = context.getResources().getString(R.string.ms_stock_change_rate_format, Double.parseDouble(changeRatio)*100);
            holder.changeRateView.setText(changeRatio, colorScheme, isPositiveChange);
        } else {
            holder.changeRateView.setText("");
        }

        if (isLastItem) {
            holder.splitLine.setVisibility(View.INVISIBLE);
        } else {
            holder.splitLine.setVisibility(View.VISIBLE);
        }
        // Set on every bind, so reused holders always carry the listener.
        holder.listener = itemClickListener;
        return convertView;
    }
}
