/*
 * Base screen that places a subclass's layout inside a shared frame with a custom action bar and
 * finishes when the bar's back control is tapped. onCreate runs BaseActivity's setup first. It
 * then sets the frame layout, status bar and window colours, and inflates getContentLayoutId into
 * the frame's container.
 */
package com.mi.android.pocolauncher.assistant.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.globallauncher.commonlib.util.StatusBarUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class BaseContentActivity extends BaseActivity {

    private FrameLayout container;
    protected CustomActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ms_activity_base);
        StatusBarCompat.setStatusBarColor(BaseContentActivity.this, getResources().getColor(R.color.ms_secondary_item_background));
        getWindow().setBackgroundDrawableResource(R.color.ms_background);
        container = (FrameLayout) findViewById(R.id.container);

        // Inflating with attach set to true puts the subclass layout inside the container. A
        // subclass can find its own views only after super.onCreate returns.
        LayoutInflater.from(this).inflate(getContentLayoutId(), container, true);

        actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setOnBackPressListener(v -> onBackClicked(v));
        actionBar.setBackGroundColor(R.color.ms_secondary_item_background);
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @SensorsDataInstrumented
    private void onBackClicked(View view) {
        // The tap is reported to the analytics helper before the activity finishes.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        finish();
    }

    protected abstract int getContentLayoutId();
}
