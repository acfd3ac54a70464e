/*
 * Owns the language and open-option popups and acts as their shared callback. The constructor
 * creates both popups and registers itself with each. onSelected tells them apart by type: a
 * language pick forwards the code, and an open-option pick stores the row index as
 * "nf_news_flow_switch" and reports whether the feed is on or off. The popup fields are public and
 * can be replaced.
 */
package com.mi.android.newsflow.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.mi.android.newsflow.prefs.NewsFlowPrefs;
import com.mi.android.newsflow.pop.LanguagePopup;
import com.mi.android.newsflow.pop.OpenOptionPopup;
import com.mi.android.newsflow.pop.Popup;

public final class NewsFlowSwitchController implements Popup.PopupCallback<String> {
    private Context context;

    public Popup<String> languagePopup;

    public Popup<String> openPopup;

    public SwitchContract.SwitchListener listener;

    @Override
    public final void onSelected(Popup<String> popup, int position, String item) {
        if (popup instanceof LanguagePopup) {
            if (listener != null) {
                listener.onLanguageChanged(item);
            }
        } else if (popup instanceof OpenOptionPopup) {
            // Skipped when no listener is set or the pick equals the stored value. Example: with 1
            // stored, picking 0 writes 0 and calls onSwitchOff, while picking 1 does nothing.
            if (listener != null && NewsFlowPrefs.getNewsFlowSwitch() != position) {
                SharedPreferences.Editor editor = NewsFlowPrefs.getPreferences().edit();
                editor.putInt("nf_news_flow_switch", position);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();

                // Index 0 means off, and any other index means on.
                if (position == 0) {
                    listener.onSwitchOff();
                } else {
                    listener.onSwitchOn();
                }
            }
        }
    }

    @Override
    public final void onDismiss() {
        // ignored.
    }

    public NewsFlowSwitchController(Context context, SwitchContract.SwitchListener listener) {
        this.context = context;
        languagePopup = new LanguagePopup(this.context);
        openPopup = new OpenOptionPopup(this.context);

        this.listener = listener;

        languagePopup.setCallback(this);
        openPopup.setCallback(this);
    }

    /**
     * The null checks cover popup fields that were reassigned from outside. Each dismiss is a
     * no-op for a popup that is not showing.
     */
    public final void dismissPopups() {
        if (languagePopup != null) {
            languagePopup.dismiss();
        }

        if (openPopup != null) {
            openPopup.dismiss();
        }
    }
}
