package com.miui.home.launcher;

import android.view.ViewGroup;
import android.view.animation.Animation;

final class CurrentViewAnimationListener implements Animation.AnimationListener {

    final Launcher launcher;

    CurrentViewAnimationListener(final Launcher launcher) {
        super();

        this.launcher = launcher;
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // ThumbnailView is checked first, so it gets clearThumbnails instead of removeAllViews.
        // Any other ViewGroup loses its children. showEditingEntryIfNeeded runs in every case.
        if (this.launcher.currentView instanceof ThumbnailView) {
            ((ThumbnailView) launcher.currentView).clearThumbnails();
        } else if (this.launcher.currentView instanceof ViewGroup) {
            ((ViewGroup) launcher.currentView).removeAllViews();
        }

        this.launcher.showEditingEntryIfNeeded();
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }
}
