/*
 * Drives the bottom bar's fade and slide together from an animator whose value is a Float alpha.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;

final class BottomBarAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {

    final Launcher launcher;

    BottomBarAnimatorUpdater(final Launcher launcher) {
        super();

        this.launcher = launcher;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        this.launcher.bottomBar.setAlpha(alpha);
        // The offset is the integer half of the bar height times the missing alpha: a height of
        // 201 gives 100, and alpha 0.25 then gives 75 pixels down, while alpha 1 gives 0.
        this.launcher.bottomBar.setTranslationY(this.launcher.bottomBar.getHeight() / 2 * (1.0F - alpha));
    }
}
