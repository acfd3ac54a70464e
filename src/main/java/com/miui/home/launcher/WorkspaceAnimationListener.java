package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.miui.home.launcher.util.LauncherUtils3;

final class WorkspaceAnimationListener extends AnimatorListenerAdapter {
    final Launcher launcher;

    WorkspaceAnimationListener(final Launcher launcher) {
        super();

        this.launcher = launcher;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        // When the animation ends with the menu hidden, the container is set to GONE. When it is
        // are showing, accessibility focus moves to the bottom bar's first child.
        if (!this.launcher.editMenuShowing) {
            this.launcher.hotSeatsContainer.setVisibility(View.GONE);
        } else {
            LauncherUtils3.requestAccessibilityFocus(this.launcher.bottomBar.getChildAt(0));
        }
    }
}
