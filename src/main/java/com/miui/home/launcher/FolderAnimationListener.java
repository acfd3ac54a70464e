package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FolderAnimationListener extends AnimatorListenerAdapter {

    final Launcher launcher;

    FolderAnimationListener(final Launcher launcher) {
        super();

        this.launcher = launcher;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        // Once the folder animation ends, PendingTasksFlusher for the launcher's model is handed to
        // runOnMainThread.
        FolderHelper folderHelper = this.launcher.model;
        FolderHelper.runOnMainThread(new PendingTasksFlusher(folderHelper));
    }
}
