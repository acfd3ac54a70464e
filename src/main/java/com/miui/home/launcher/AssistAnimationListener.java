/*
 * Tracks one animation on the launcher. At the start it sets isInitialized and records how far the
 * folder cling's first child is from full alpha and scale. At the end it clears the flag and
 * refreshes the status bar clock.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class AssistAnimationListener extends AnimatorListenerAdapter {

    final Launcher launcher;

    AssistAnimationListener(final Launcher launcher) {
        super();
        this.launcher = launcher;
    }

    @Override
    public final void onAnimationStart(final Animator animation) {
        // While this flag is true, LayoutRunnable.run returns at once, so no layout pass runs
        // during the animation.
        this.launcher.isInitialized = true;
        // Each stored value is the distance left to 1, read once at the start: a child alpha of
        // 0.25 stores 0.75 and a scale of 0.8 stores 0.2.
        this.launcher.assistAlpha = 1.0F - this.launcher.folderCling.getChildAt(0).getAlpha();
        this.launcher.assistScaleX = 1.0F - this.launcher.folderCling.getChildAt(0).getScaleX();
        this.launcher.assistScaleY = 1.0F - this.launcher.folderCling.getChildAt(0).getScaleY();
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        this.launcher.isInitialized = false;
        this.launcher.updateStatusBarClock();
    }
}
