/*
 * When the default-screen preview's hide animation ends, resets the preview's alpha and
 * translation and brings the workspace and editing thumbnail back to full alpha. It then hides the
 * preview and sets its state to false.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class PreviewHideListener extends AnimatorListenerAdapter {

    final Launcher launcher;

    PreviewHideListener(final Launcher launcher) {
        super();

        this.launcher = launcher;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        this.launcher.defaultScreenPreview.setAlpha(1.0F);
        this.launcher.defaultScreenPreview.setTranslationY(0.0F);
        this.launcher.workspace.setAlpha(1.0F);
        this.launcher.editingEntryThumbnail.setAlpha(1.0F);
        // The properties are reset before GONE, so the next show starts from alpha 1 and no
        // vertical offset.
        this.launcher.defaultScreenPreview.setVisibility(View.GONE);
        this.launcher.defaultScreenPreview.updateState(false);
    }
}
