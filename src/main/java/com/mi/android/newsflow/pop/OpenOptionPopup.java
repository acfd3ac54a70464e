/*
 * Lists the feed open options in a popup and marks the row whose index equals the stored news-flow
 * switch value. The row index doubles as that switch value. NewsFlowSwitchController stores it and
 * treats 0 as off. A tapped row sends its index and label to the callback and closes the window.
 */
package com.mi.android.newsflow.pop;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.prefs.NewsFlowPrefs;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class OpenOptionPopup extends BasePopup implements Popup<String> {
    private final int itemHeight;
    private final int itemWidth;
    private final int offsetY;

    /**
     * The row order defines the switch values, so reordering this array changes what each stored
     * value means.
     */
    String[] options;

    public OpenOptionPopup(Context context) {
        super(context);
        options = context.getResources().getStringArray(R.array.nf_news_open_option);
        itemHeight = (int)context.getResources().getDimension(R.dimen.nf_option_item_height);
        itemWidth = (int)context.getResources().getDimension(R.dimen.nf_option_item_width);
        offsetY = (int)context.getResources().getDimension(R.dimen.nf_pop_offset_y);
    }

    @Override
    protected final int getOffsetY() {
        return -offsetY;
    }

    @Override
    protected final int getOffsetX() {
        return -itemWidth;
    }

    @Override
    protected final int getPopupHeight() {
        // Estimated height for the overflow shift. For example, 2 options of 56px each give 112px.
        return itemHeight * options.length;
    }

    @Override
    protected final View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.nf_lan_pop);

        // The stored switch value, compared directly with row indexes. A value outside 0..length-1
        // selects no row.
        int cur = NewsFlowPrefs.getNewsFlowSwitch();

        for (int i = 0; i < options.length; i++) {
            final PopItem popItem = new PopItem(context);
            popItem.setTitle(options[i]);
            final int index = i;
            popItem.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public final void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    if (OpenOptionPopup.this.callback != null) {
                        // Passes the display label. The controller relies only on the index.
                        callback.onSelected(OpenOptionPopup.this, index, options[index]);
                        popupWindow.dismiss();
                    }
                }
            });

            if (i == options.length - 1) {
                popItem.hideSplit();
            } else {
                popItem.showSplit();
            }

            // Both states are set explicitly on each freshly built row.
            if (cur == i) {
                popItem.setSelected(true);
            } else {
                popItem.setSelected(false);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            layout.addView(popItem, params);
        }

        return layout;
    }
}
