/*
 * Holds the views of one search-result row and routes its clicks to an ItemActionListener. The
 * whole row, and the add button once the adapter binds it, both report to onClick, which tells
 * them apart by view id. A tap on the add button asks to add or remove depending on the bound
 * item's added flag. A tap anywhere else opens the item.
 */
package com.mi.android.pocolauncher.assistant.stock.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class SearchResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    SearchItem item;
    TextView nameView;
    TextView exchangeView;
    TextView codeView;
    ImageView addButton;

    /**
     * Highlight color read once from resources at creation and used by the adapter when it marks
     * the keyword.
     */
    int selectedColor;
    String keyword;

    Context context;

    private ItemActionListener listener;
    private View splitLine;

    public SearchResultHolder(Context context, View itemView, ItemActionListener listener) {
        super(itemView);
        this.context = context;
        nameView = (TextView) itemView.findViewById(R.id.name);
        exchangeView = (TextView) itemView.findViewById(R.id.exchange);
        codeView = (TextView) itemView.findViewById(R.id.code);
        addButton = (ImageView) itemView.findViewById(R.id.add);
        splitLine = itemView.findViewById(R.id.split_line);
        this.listener = listener;
        selectedColor = context.getResources().getColor(R.color.ms_launch_type_selected);

        itemView.setOnClickListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // item must be bound before the add button is tapped, since its flag picks the action. The
        // description is switched at once to match the requested state.
        if (v.getId() == R.id.add) {
            if (listener != null) {
                if (item.added) {
                    listener.onRemoveStock(this);
                    addButton.setContentDescription(context.getString(R.string.ms_list_icon_add));
                } else {
                    listener.onAddStock(this);
                    addButton.setContentDescription(context
                        .getString(R.string.ms_setting_btn_added));
                }
            }

        } else {
            // Any view other than the add button counts as a row tap.
            if (listener != null) {
                listener.onItemClick(this);
            }
        }
    }

    /**
     * Callbacks receive the holder itself, so the adapter can read its current layout position.
     */
    public interface ItemActionListener {
        void onAddStock(SearchResultHolder holder);

        void onRemoveStock(SearchResultHolder holder);

        void onItemClick(SearchResultHolder holder);
    }
}
