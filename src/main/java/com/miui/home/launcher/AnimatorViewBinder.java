package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ties an animator to the view it animates: when the view leaves the window, the animator is
 * cancelled, so nothing keeps animating a view that is gone. The tie ends with the animation.
 */
final class AnimatorViewBinder extends AnimatorListenerAdapter implements View.OnAttachStateChangeListener {
    private final Animator animator;
    private final View view;

    AnimatorViewBinder(Animator animator, View view) {
        this.animator = animator;
        this.view = view;
        if (view != null) {
            animator.addListener(this);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.view.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.view.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        this.animator.cancel();
    }
}
