/*
 * Finishes a hide transition when its animator set ends. It sets the container to GONE and runs
 * the optional end task. It puts the content view's translation and alpha back to rest for the
 * next show, clears the controller's current animation and reports completion. Animator calls
 * onAnimationEnd after onAnimationCancel, so the hide is also finished when the set is cancelled.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ContainerHideListener extends AnimatorListenerAdapter {
	final BaseContainerView containerView;
	final Runnable onEnd;
	final View contentView;
	final WorkspaceTransitionController.TransitionCallbacks callbacks;
	final WorkspaceTransitionController controller;

	ContainerHideListener(WorkspaceTransitionController workspaceTransitionController, BaseContainerView baseContainerView, Runnable runnable, View view, WorkspaceTransitionController.TransitionCallbacks transitionCallbacks) {
		this.controller = workspaceTransitionController;
		this.containerView = baseContainerView;
		this.onEnd = runnable;
		this.contentView = view;
		this.callbacks = transitionCallbacks;
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		this.containerView.setVisibility(View.GONE);
		if (this.onEnd != null) {
			this.onEnd.run();
		}
		if (this.contentView != null) {
			this.contentView.setTranslationX(0.0f);
			this.contentView.setTranslationY(0.0f);
			this.contentView.setAlpha(1.0f);
		}
		// Cleared before the callback runs, so a transition started from the callback keeps its
		// own currentAnimation instead of having it wiped here.
		this.controller.currentAnimation = null;
		this.callbacks.onTransitionComplete();
	}
}
