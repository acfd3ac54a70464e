/*
 * Finishes a slide from all apps back to the workspace when its animator set ends normally: it
 * runs the optional end task, clears the controller's current animation and notifies the
 * callbacks.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class SlideToWorkspaceListener extends AnimatorListenerAdapter {
	final WorkspaceTransitionController controller;
	final Runnable onEnd;
	final WorkspaceTransitionController.TransitionCallbacks callbacks;
	boolean cancelled = false;

	SlideToWorkspaceListener(WorkspaceTransitionController workspaceTransitionController, Runnable runnable, WorkspaceTransitionController.TransitionCallbacks transitionCallbacks) {
		this.controller = workspaceTransitionController;
		this.onEnd = runnable;
		this.callbacks = transitionCallbacks;
	}

	@Override
	public final void onAnimationCancel(Animator animator) {
		// Animator also calls onAnimationEnd after a cancel; this flag turns that end into a no-op
		// and leaves currentAnimation to the code that cancelled.
		this.cancelled = true;
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		if (!this.cancelled) {
			if (this.onEnd != null) {
				this.onEnd.run();
			}
			this.controller.currentAnimation = null;
			this.callbacks.onTransitionComplete();
		}
	}
}
