/*
 * Caches the views of one stock row and forwards row taps to a listener; StockAdapter fills the
 * fields and sets position and listener on each bind.
 */
package com.mi.android.pocolauncher.assistant.stock.adapter;

import android.view.View;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.widget.StockChangeTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class ViewHolder implements View.OnClickListener {

    public interface ItemClickListener {
        void onItemClick(ViewHolder stockViewHolder);
    }

    /**
     * Row index last bound by the adapter, read back by the click listener to look up the item.
     */
    int position;
    ItemClickListener listener;
    TextView nameView;
    TextView symbolView;
    TextView marketView;
    TextView priceView;
    TextView priceExtView;
    StockChangeTextView changeView;
    StockChangeTextView changeRateView;
    final View splitLine;
    private View itemView;

    ViewHolder(View itemView) {
        this.itemView = itemView;
        this.splitLine = itemView.findViewById(R.id.split_line);
        this.nameView = itemView.findViewById(R.id.name);
        this.marketView = itemView.findViewById(R.id.market);
        this.symbolView = itemView.findViewById(R.id.symbol);
        this.priceView = itemView.findViewById(R.id.price);
        this.priceExtView = itemView.findViewById(R.id.price_ext);
        this.changeView = itemView.findViewById(R.id.change);
        this.changeRateView = itemView.findViewById(R.id.change_rate);
        // The holder itself is the click listener, so one handler serves the row view across all
        // rebinds.
        itemView.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        // The tap is reported to the analytics helper before the listener runs; a holder without a
        // listener ignores the tap.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        if (this.listener != null) {
            this.listener.onItemClick(this);
        }
    }
}
