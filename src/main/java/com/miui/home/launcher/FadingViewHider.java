/*
 * Hides the ScreenView's fadingView once a fade animation stops, whether it ran to its end or was
 * cancelled.
 */
package com.miui.home.launcher;

import android.view.View;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FadingViewHider extends AnimatorListenerAdapter {
    final ScreenView screen;

    FadingViewHider(ScreenView screenView) {
        this.screen = screenView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // On a normal end, alpha is left as the animation set it; only visibility changes.
        this.screen.fadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // On cancel, alpha is also reset to 1 so the next fade starts opaque.
        this.screen.fadingView.setVisibility(View.INVISIBLE);
        this.screen.fadingView.setAlpha(1.0f);
    }
}
