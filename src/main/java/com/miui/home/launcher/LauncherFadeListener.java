/*
 * With animated value p, fades defaultScreenPreview out (alpha 1 − p) while sliding it down by up
 * to half its height, and fades the workspace and editing thumbnail in (alpha p).
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;

final class LauncherFadeListener implements ValueAnimator.AnimatorUpdateListener {
    final Launcher launcher;

    LauncherFadeListener(final Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        float progress = ((Float) animation.getAnimatedValue());
        launcher.defaultScreenPreview.setAlpha(1.0F - progress);
        // The height is halved in integer math before scaling: height 801 at p = 0.5 gives 400 ×
        // 0.5 = 200 px.
        launcher.defaultScreenPreview.setTranslationY(launcher.defaultScreenPreview.getHeight() / 2 * progress);
        launcher.workspace.setAlpha(progress);
        launcher.editingEntryThumbnail.setAlpha(progress);
    }
}
