/*
 * Shows a lock icon that, when its container is tapped, records the click with the analytics SDK
 * and locks the screen through DeviceAdminUtils. All setup happens in init(), and every lifecycle
 * callback is left empty.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.util.DeviceAdminUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class OffScreenButton extends Gadget {
    protected ImageView lockIcon;
    
    public OffScreenButton(Context context) {
        super(context);
    }

    @Override
    public final void init() {
        // Inflates the layout into this gadget so the lookups below find views inside it.
        inflate(mContext, R.layout.gadget_tap_screen_off, this);
        FrameLayout iconLayout = (FrameLayout) findViewById(R.id.icon_container);
        lockIcon = (ImageView) findViewById(R.id.screen_lock);
        
        Drawable icon = mContext.getResources().getDrawable(R.drawable.status_bar_toggle_lock);
        lockIcon.setImageDrawable(icon);
        
        // The listener goes on the container rather than the image, so the whole container area
        // responds to taps.
        iconLayout.setOnClickListener(view -> onButtonClick(view));
    }

    /**
     * Nothing is saved, so there is nothing to restore.
     */
    @Override
    public final void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public final void onAttach() {
    }

    @SensorsDataInstrumented
    private void onButtonClick(View v) {
        // Reports the click to the analytics SDK before the lock, because this handler is the
        // click entry point.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        DeviceAdminUtils.lockScreen(mContext);
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onConfigChanged() {
    }
}
