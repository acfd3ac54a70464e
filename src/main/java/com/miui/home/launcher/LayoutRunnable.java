/*
 * Stores offsets, a cell position and an animate flag. When run, it applies pivot, alpha and scale
 * to the open folder's first view, or to the force-touch layer when no folder is open. It then
 * updates the back-home icon if one is pending. It does nothing while isInitialized is set, which
 * AssistAnimationListener holds true for the length of its animation.
 */
package com.miui.home.launcher;

import android.view.View;

final class LayoutRunnable implements Runnable {

    final Launcher launcher;

    final float offsetX;

    final float offsetY;

    final int cellX;

    final int cellY;

    final boolean animate;

    LayoutRunnable(final Launcher launcher, final float offsetX, final float offsetY, final int cellX, final int cellY, final boolean animate) {
        super();

        this.launcher = launcher;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.cellX = cellX;
        this.cellY = cellY;
        this.animate = animate;
    }

    @Override
    public final void run() {
        if (this.launcher.isInitialized) {
            return;
        }
        // The cell counts become half the drag layer size in whole pixels: a 1080 by 2340 layer
        // gives 540 and 1170.
        this.launcher.cellCountX = this.launcher.dragLayer.getWidth() / 2;
        this.launcher.cellCountY = this.launcher.dragLayer.getHeight() / 2;
        if (this.launcher.isFolderOpen()) {
            View folder = this.launcher.folderCling.getChildAt(0);
            this.launcher.applyPivotAlphaScale(folder, this.offsetX, this.offsetY);
        } else {
            this.launcher.applyPivotAlphaScale(this.launcher.forceTouchLayer, this.offsetX, this.offsetY);
        }

        // offsetX is not passed on here; the back-home update uses only offsetY, the cell position
        // and the animate flag.
        if (this.launcher.backHomePending && !this.launcher.skipBackHomeFinish) {
            Launcher.updateBackHomeIcon(this.launcher, this.offsetY, this.cellX, this.cellY, this.animate);
        }
    }
}
