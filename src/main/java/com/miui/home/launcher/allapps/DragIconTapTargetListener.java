/*
 * Forwards gestures on a tap-target highlight to the view it marks. A click goes to the launcher's
 * click handling, and a long click goes to the all-apps container's long-click handling.
 */
package com.miui.home.launcher.allapps;

import android.view.View;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.miui.home.launcher.Launcher;

final class DragIconTapTargetListener extends TapTargetView.Listener {
    final AllAppsContainerView container;
    final Launcher launcher;
    final View targetView;

    DragIconTapTargetListener(Launcher launcher, View view, AllAppsContainerView allAppsContainerView) {
        this.launcher = launcher;
        this.targetView = view;
        this.container = allAppsContainerView;
    }

    @Override
    public final void onTargetClick(TapTargetView tapTargetView) {
        super.onTargetClick(tapTargetView);
        // Handles the highlighted view as an ordinary tap, so the tap target does not swallow it.
        this.launcher.onClick(this.targetView);
    }

    @Override
    public final void onTargetLongClick(TapTargetView tapTargetView) {
        // Calls dismiss(true) on the tap target before the container's long-click handling receives the
        // view.
        tapTargetView.dismiss(true);
        this.container.onLongClick(this.targetView);
    }
}
