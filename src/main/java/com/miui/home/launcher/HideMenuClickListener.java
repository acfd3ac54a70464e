/*
 * Handles a click by recording it with the analytics auto-track helper and then hiding the
 * launcher's edit menu. The menu is hidden whatever view was tapped.
 */
package com.miui.home.launcher;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

final class HideMenuClickListener implements View.OnClickListener {

    final Launcher launcher;

    HideMenuClickListener(final Launcher launcher) {
        super();

        this.launcher = launcher;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(final View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        this.launcher.setEditMenuShowing(false);
    }
}
