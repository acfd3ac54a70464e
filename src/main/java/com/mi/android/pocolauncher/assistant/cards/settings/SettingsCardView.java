/*
 * Adds one centred text button to the card once its layout is inflated. A tap is reported to the
 * Sensors Data click tracker and then starts CardSettingsActivity through
 * PackageUtils.startActivitySafely. The card has no separate content view, cannot be expanded and
 * does nothing when shown.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Last card of the assistant: a single "Cards" button that opens the card settings screen, where
 * cards are added, removed and reordered.
 */
public class SettingsCardView extends BaseView {

    public SettingsCardView(Context context) {
        super(context);
    }

    public SettingsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The button is built in code, not found in the layout, and addView appends it after any
        // inflated children; super.onFinishInflate runs first.
        TextView button = new TextView(getContext());
        button.setText(R.string.ms_card_setting_btn);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this::onSettingButtonClick);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @SensorsDataInstrumented
    private void onSettingButtonClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        PackageUtils.startActivitySafely(getContext(), new Intent(getContext(), CardSettingsActivity.class));
    }

    @Override
    public View getContentView() {
        // Null: the card's only own view is the button added in onFinishInflate.
        return null;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    /**
     * Nothing to refresh, since the button's text and target never change.
     */
    @Override
    public void onShow() {
    }
}
