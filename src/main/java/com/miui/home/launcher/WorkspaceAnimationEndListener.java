/*
 * Clears the controller's current animation once a workspace animation set ends or is cancelled,
 * so DelayedStart and cancelAnimation no longer treat that set as running.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class WorkspaceAnimationEndListener extends AnimatorListenerAdapter {
	final WorkspaceTransitionController controller;
	final Runnable onEnd;

	WorkspaceAnimationEndListener(WorkspaceTransitionController workspaceTransitionController) {
		this.controller = workspaceTransitionController;
		this.onEnd = null;
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		if (this.onEnd != null) {
			this.onEnd.run();
		}
		this.controller.currentAnimation = null;
	}
}
