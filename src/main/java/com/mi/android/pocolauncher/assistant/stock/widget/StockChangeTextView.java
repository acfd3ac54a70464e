/*
 * Colors a stock change value: with scheme 1, rises are red and falls are blue, and any other
 * scheme swaps the two.
 */
package com.mi.android.pocolauncher.assistant.stock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;

public class StockChangeTextView extends TextView {

    public StockChangeTextView(Context context) {
        super(context);
    }

    public StockChangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockChangeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(String str, int colorScheme, boolean up) {
        // For example, scheme 1 with up gives true == true, which is red; scheme 2 with up gives
        // false == true, which is blue.
        boolean red = (1 == colorScheme) == up;
        setTextColor(red ? getResources().getColor(R.color.ms_stock_change_color_schema_red): getResources().getColor(R.color.ms_stock_change_color_schema_blue));
        setText(str);
    }

}
