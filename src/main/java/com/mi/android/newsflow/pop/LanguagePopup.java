/*
 * Lists the configured languages in a popup and marks the one that matches the stored language
 * code. The display names and codes come from two parallel string arrays read once in the
 * constructor, and they are paired by index. A tapped row sends its index and code to the callback
 * and then closes the window.
 */
package com.mi.android.newsflow.pop;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.prefs.NewsFlowPrefs;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class LanguagePopup extends BasePopup implements Popup<String> {
    private final int itemHeight;
    private final int itemWidth;
    /**
     * Dimension in pixels. getOffsetY negates it to lift the popup.
     */
    private int offsetY;

    /**
     * Must have the same order as languages, and at least as many entries, because createView
     * indexes both arrays with the same i.
     */
    String[] languageCodes;

    private String[] languages;

    public LanguagePopup(Context context) {
        super(context);
        languages = context.getResources().getStringArray(R.array.nf_news_lan);
        languageCodes = context.getResources().getStringArray(R.array.nf_news_lan_code);
        itemHeight = (int)context.getResources().getDimension(R.dimen.nf_lan_pop_item_height);
        itemWidth = (int)context.getResources().getDimension(R.dimen.nf_lan_pop_item_width);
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
        // One row per language. For example, 4 languages of 48px each give 192px.
        return itemHeight * languages.length;
    }

    @Override
    protected final View createView(final Context context) {
        // Read on every createView call, so a language change shows on the next show.
        String curLan = NewsFlowPrefs.getLanguage();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.nf_lan_pop);

        for (int i = 0; i < languages.length; i++) {
            final PopItem popItem = new PopItem(context);
            popItem.setTitle(languages[i]);
            // Matches by code, not by display name. A code that appears in no row leaves every row
            // unselected.
            if (curLan.equals(languageCodes[i])) {
                popItem.setSelected(true);
            }
            // Copied into a final local so each listener keeps its own row index.
            final int index = i;
            popItem.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public final void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // The window closes only when a callback is set. Without one, a tap only
                    // records the click.
                    if (LanguagePopup.this.callback != null) {
                        callback.onSelected(LanguagePopup.this, index, languageCodes[index]);
                        // Triggers the dismiss listener set in show, so onDismiss follows
                        // onSelected.
                        popupWindow.dismiss();
                    }
                }
            });

            // The last row hides its separator, so no line is drawn under the final item.
            if (i == languages.length - 1) {
                popItem.hideSplit();
            } else {
                popItem.showSplit();
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            layout.addView(popItem, params);
        }

        return layout;
    }
}
