/*
 * Switches between the workspace and the all-apps container, animated or at once. Each transition
 * cancels the previous set, applies a workspace state and builds a fresh tracked AnimatorSet. It
 * stores the set in currentAnimation and starts it through DelayedStart, which skips it once a
 * newer set has replaced it. Mode 0 animates a circular reveal and translations toward or away
 * from the page indicator; mode 1 hands the set to the all-apps controller. End listeners clear
 * currentAnimation and call onTransitionComplete.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.anim.tracking.AnimationTracker;
import com.miui.home.launcher.config.FeatureFlags;
import com.miui.home.launcher.pageindicators.PageIndicator;
import com.miui.home.launcher.util.CircleOutlineProvider;
import com.miui.home.launcher.util.LauncherUtils2;

public final class WorkspaceTransitionController {
	/**
	 * The set this controller currently owns, or null; the listener classes clear it, and
	 * DelayedStart starts a set only while it is still stored here.
	 */
	AnimatorSet currentAnimation;
	private Launcher launcher;
	AllAppsTransitionController allAppsController;

	public WorkspaceTransitionController(Launcher launcher, AllAppsTransitionController allAppsTransitionController) {
		this.launcher = launcher;
		this.allAppsController = allAppsTransitionController;
	}

	/**
	 * The callbacks give reveal radius 1, and their listener hides the page indicator while the
	 * circle animates and shows it again at its end. The container is then shown in mode 1 when
	 * FeatureFlags.enableBackup is set and in mode 0 otherwise.
	 */
	public final void startAnimationToAllApps(boolean animated, final boolean focusSearchBar) {
		final AllAppsContainerView baseContainerView = this.launcher.allAppsContainer;
		PageIndicator pageIndicator = this.launcher.workspace.getPageIndicator();
		// focusSearchBar clears the search bar now and opens the search page once the transition completes.
		if (focusSearchBar) {
			baseContainerView.clearSearchBar();
		}
		TransitionCallbacks callbacks = new TransitionCallbacks() {
			@Override
			public final float getRevealRadius() {
				return 1.0f;
			}

			@Override
			public final AnimatorListenerAdapter createRevealListener(final View revealView, final View targetView) {
				return new AnimatorListenerAdapter() {
					@Override
					public final void onAnimationStart(Animator animator) {
						targetView.setVisibility(View.INVISIBLE);
					}

					@Override
					public final void onAnimationEnd(Animator animator) {
						targetView.setVisibility(View.VISIBLE);
					}
				};
			}

			@Override
			final void onTransitionComplete() {
				// Every show path, including the instant one, ends in this callback, so the search
				// page opens even without animation.
				if (focusSearchBar) {
					baseContainerView.searchBarContainer.openSearchPage();
				}
			}
		};
		int mode = FeatureFlags.enableBackup ? 1 : 0;
		startShowTransition(Workspace.State.NORMAL_HIDDEN, pageIndicator, baseContainerView, animated, mode, callbacks);
	}

	/**
	 * Apps states or an active all-apps gesture hide the all-apps container. Widget states do
	 * nothing here, and any other state only runs the workspace animation.
	 */
	public final void startAnimationToWorkspace(Launcher.State state, Workspace.State fromWorkspaceState, Workspace.State toWorkspaceState, boolean animated) {
		if (toWorkspaceState != Workspace.State.NORMAL && toWorkspaceState != Workspace.State.SPRING_LOADED) {
			Workspace.State state4 = Workspace.State.OVERVIEW;
		}
		if (state == Launcher.State.APPS || state == Launcher.State.APPS_SPRING_LOADED || this.allAppsController.gestureState.isActive()) {
			hideAllApps(fromWorkspaceState, toWorkspaceState, animated, FeatureFlags.enableBackup ? 1 : 0);
		} else if (!(state == Launcher.State.WIDGETS || state == Launcher.State.WIDGETS_SPRING_LOADED)) {
			startWorkspaceAnimation(toWorkspaceState, animated);
		}
	}

	// Mode 0 reveals the container from the given view, mode 1 lets the all-apps controller slide it in.
	private void startShowTransition(Workspace.State state, View view, BaseContainerView baseContainerView, boolean animated, int mode, final TransitionCallbacks callbacks) {
		AnimatorSet newTrackedAnimatorSet = AnimatorHelper.newTrackedAnimatorSet();
		Resources resources = this.launcher.getResources();
		int revealDuration = resources.getInteger(R.integer.config_overlayRevealTime);
		int slideDuration = resources.getInteger(R.integer.config_overlaySlideRevealTime);
		int alphaStagger = resources.getInteger(R.integer.config_overlayItemsAlphaStagger);
		AnimationTracker animationTracker = new AnimationTracker();
		// Without a source view the instant path is taken even when animated is true.
		boolean hasSourceView = view != null;
		// Cancelled before the workspace state is applied and the container is touched, so an
		// older set stops animating the same views.
		cancelAnimation();
		View contentView = baseContainerView.getContentView();
		applyWorkspaceState(state);
		// Instant show: every property the animators would change is put at rest, both views are
		// made visible and completion is reported at once.
		if (!animated || !hasSourceView) {
			if (FeatureFlags.enableBackup && state == Workspace.State.NORMAL_HIDDEN) {
				this.allAppsController.finishPullUp();
			}
			baseContainerView.setTranslationX(0.0f);
			baseContainerView.setTranslationY(0.0f);
			baseContainerView.setScaleX(1.0f);
			baseContainerView.setScaleY(1.0f);
			baseContainerView.setAlpha(1.0f);
			baseContainerView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.VISIBLE);
			callbacks.onTransitionComplete();
		} else if (mode == 0) {
			final View revealView = baseContainerView.getRevealView();
			int measuredWidth = revealView.getMeasuredWidth();
			int measuredHeight = revealView.getMeasuredHeight();
			// Half sizes give the circle center inside the reveal view, and hypot is the radius
			// that reaches its corners; 1080 by 1920 gives center 540,960 and radius about 1101.
			measuredWidth /= 2;
			measuredHeight /= 2;
			float hypot = (float) Math.hypot((double) measuredWidth, (double) measuredHeight);
			revealView.setVisibility(View.VISIBLE);
			// Alpha stays 0 until the posted set starts; the animator then begins at revealAlpha,
			// which the TransitionCallbacks constructor fixes at 1.
			revealView.setAlpha(0.0f);
			revealView.setTranslationY(0.0f);
			revealView.setTranslationX(0.0f);
			// The two returned values become the starting X and Y translations, so the reveal view
			// starts displaced by them and slides back to 0.
			int[] centerOffset = LauncherUtils2.getCenterOffset(revealView, view);
			float b = callbacks.revealAlpha;
			float f = (float) centerOffset[0];
			float f2 = (float) centerOffset[1];
			Animator ofPropertyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(revealView, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.ALPHA, new float[]{b, 1.0f}), PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, new float[]{f2, 0.0f}), PropertyValuesHolder.ofFloat(View.TRANSLATION_X, new float[]{f, 0.0f})});
			ofPropertyValuesHolder.setDuration((long) revealDuration);
			ofPropertyValuesHolder.setInterpolator(new RevealInterpolator());
			animationTracker.addView(revealView);
			newTrackedAnimatorSet.play(ofPropertyValuesHolder);
			contentView.setVisibility(View.VISIBLE);
			// Content stays invisible until its fade begins after the alphaStagger stagger.
			contentView.setAlpha(0.0f);
			// Content starts at the same vertical offset as the reveal view and slides to 0 over
			// revealDuration after the stagger.
			contentView.setTranslationY(f2);
			animationTracker.addView(contentView);
			ofPropertyValuesHolder = ObjectAnimator.ofFloat(contentView, "translationY", new float[]{f2, 0.0f});
			ofPropertyValuesHolder.setDuration((long) revealDuration);
			ofPropertyValuesHolder.setInterpolator(new RevealInterpolator());
			ofPropertyValuesHolder.setStartDelay((long) alphaStagger);
			newTrackedAnimatorSet.play(ofPropertyValuesHolder);
			ofPropertyValuesHolder = ObjectAnimator.ofFloat(contentView, "alpha", new float[]{0.0f, 1.0f});
			ofPropertyValuesHolder.setDuration((long) revealDuration);
			ofPropertyValuesHolder.setInterpolator(new AccelerateInterpolator(1.5f));
			ofPropertyValuesHolder.setStartDelay((long) alphaStagger);
			newTrackedAnimatorSet.play(ofPropertyValuesHolder);
			// The circle animates from the callbacks' radius to hypot; the hide path passes the
			// same two radii in the opposite order.
			float b2 = callbacks.getRevealRadius();
			// The listener, when given, is attached only to the circle animator, so its start and
			// end follow the circle rather than the whole set.
			AnimatorListenerAdapter revealListener = callbacks.createRevealListener(revealView, view);
			CircleOutlineProvider circleOutlineProvider = new CircleOutlineProvider(measuredWidth, measuredHeight, b2, hypot);
			ofPropertyValuesHolder = circleOutlineProvider.createAnimator(revealView, false);
			ofPropertyValuesHolder.setDuration((long) revealDuration);
			ofPropertyValuesHolder.setInterpolator(new RevealInterpolator());
			if (revealListener != null) {
				ofPropertyValuesHolder.addListener(revealListener);
			}
			newTrackedAnimatorSet.play(ofPropertyValuesHolder);
			// Runs on end or cancel: it hides the reveal view again, drops the set from
			// currentAnimation and reports completion.
			newTrackedAnimatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public final void onAnimationEnd(Animator animator) {
					revealView.setVisibility(View.INVISIBLE);
					WorkspaceTransitionController.this.currentAnimation = null;
					callbacks.onTransitionComplete();
				}
			});
			baseContainerView.bringToFront();
			baseContainerView.setVisibility(View.VISIBLE);
			newTrackedAnimatorSet.addListener(animationTracker);
			// Queued on the container's handler instead of started here; the container takes focus
			// just before the set starts.
			baseContainerView.post(new DelayedStart(newTrackedAnimatorSet, baseContainerView));
			this.currentAnimation = newTrackedAnimatorSet;
		} else if (mode == 1) {
			animationTracker.addView(contentView);
			newTrackedAnimatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public final void onAnimationEnd(Animator animator) {
					WorkspaceTransitionController.this.currentAnimation = null;
					callbacks.onTransitionComplete();
				}
			});
			// The set and the slide duration go to the all-apps controller, and its boolean result
			// picks a posted start over an immediate one.
			boolean postStart = this.allAppsController.animateToAllApps(newTrackedAnimatorSet, slideDuration);
			DelayedStart delayedStart = new DelayedStart(newTrackedAnimatorSet, baseContainerView);
			// Stored before either start, because DelayedStart runs the set only when it matches
			// currentAnimation.
			this.currentAnimation = newTrackedAnimatorSet;
			this.currentAnimation.addListener(animationTracker);
			if (postStart) {
				baseContainerView.post(delayedStart);
			} else {
				delayedStart.run();
			}
		}
	}

	private void applyWorkspaceState(Workspace.State state) {
		this.launcher.createWorkspaceStateAnimator(state);
	}

	/**
	 * The callbacks here make the page indicator visible at alpha 0 when the circle starts, then
	 * hide the reveal view and restore alpha 1 at its end. Completion calls onContainerShown on
	 * the container.
	 */
	private void hideAllApps(Workspace.State fromState, Workspace.State toState, boolean animated, int mode) {
		final AllAppsContainerView allAppsContainerView = this.launcher.allAppsContainer;
		TransitionCallbacks callbacks = new TransitionCallbacks() {
			@Override
			public final AnimatorListenerAdapter createRevealListener(final View revealView, final View targetView) {
				return new AnimatorListenerAdapter() {
					@Override
					public final void onAnimationStart(Animator animator) {
						targetView.setVisibility(View.VISIBLE);
						targetView.setAlpha(0.0f);
					}

					@Override
					public final void onAnimationEnd(Animator animator) {
						revealView.setVisibility(View.INVISIBLE);
						targetView.setAlpha(1.0f);
					}
				};
			}

			@Override
			final void onTransitionComplete() {
				allAppsContainerView.onContainerShown();
			}

			@Override
			final float getRevealRadius() {
				return 1.0f;
			}
		};
		startHideTransition(fromState, toState, this.launcher.workspace.getPageIndicator(), allAppsContainerView, animated, mode, callbacks);
	}

	/**
	 * When animated, the set is stored and posted with no focus view, and
	 * WorkspaceAnimationEndListener clears it when it ends; otherwise no set is left in
	 * currentAnimation.
	 */
	private void startWorkspaceAnimation(Workspace.State state, boolean animated) {
		final View workspace = this.launcher.workspace;
		AnimationTracker animationTracker = new AnimationTracker();
		AnimatorSet newTrackedAnimatorSet = AnimatorHelper.newTrackedAnimatorSet();
		cancelAnimation();
		applyWorkspaceState(state);
		if (animated) {
			newTrackedAnimatorSet.addListener(new WorkspaceAnimationEndListener(this));
			newTrackedAnimatorSet.addListener(animationTracker);
			workspace.post(new DelayedStart(newTrackedAnimatorSet, null));
			this.currentAnimation = newTrackedAnimatorSet;
			return;
		}
		this.currentAnimation = null;
	}

	private void startHideTransition(Workspace.State fromState, Workspace.State toState, View view, BaseContainerView baseContainerView, boolean animated, int mode, TransitionCallbacks callbacks) {
		AnimatorSet newTrackedAnimatorSet = AnimatorHelper.newTrackedAnimatorSet();
		Resources resources = this.launcher.getResources();
		int revealDuration = resources.getInteger(R.integer.config_overlayRevealTime);
		int slideDuration = resources.getInteger(R.integer.config_overlaySlideRevealTime);
		int alphaStagger = resources.getInteger(R.integer.config_overlayItemsAlphaStagger);
		Workspace workspace = this.launcher.workspace;
		View revealView = baseContainerView.getRevealView();
		View contentView = baseContainerView.getContentView();
		AnimationTracker animationTracker = new AnimationTracker();
		// As in the show path, a missing source view forces the instant path.
		boolean hasSourceView = view != null;
		cancelAnimation();
		applyWorkspaceState(toState);
		if (!animated || !hasSourceView) {
			// Instant hide: with the backup flag on and leaving NORMAL_HIDDEN, the pull-down is
			// finished directly; the container goes GONE and completion is reported at once.
			if (FeatureFlags.enableBackup && fromState == Workspace.State.NORMAL_HIDDEN) {
				this.allAppsController.finishPullDown();
			}
			baseContainerView.setVisibility(View.GONE);
			callbacks.onTransitionComplete();
		} else if (mode == 0) {
			// Animators are only built while the container is visible; otherwise the set stays
			// empty, but ContainerHideListener still finishes the hide when it ends.
			if (baseContainerView.getVisibility() == View.VISIBLE) {
				int measuredWidth = revealView.getMeasuredWidth();
				int measuredHeight = revealView.getMeasuredHeight();
				int halfWidth = measuredWidth / 2;
				int halfHeight = measuredHeight / 2;
				float hypot = (float) Math.hypot((double) halfWidth, (double) halfHeight);
				revealView.setVisibility(View.VISIBLE);
				// The reveal view starts opaque and at rest, the reverse of the show path.
				revealView.setAlpha(1.0f);
				revealView.setTranslationY(0.0f);
				animationTracker.addView(revealView);
				int[] centerOffset = LauncherUtils2.getCenterOffset(revealView, view);
				float f = (float) centerOffset[0];
				float f2 = (float) centerOffset[1];
				RevealInterpolator revealInterpolator = new RevealInterpolator();
				ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(revealView, "translationY", new float[]{0.0f, f2});
				// The translations start 16 ms later but end with the full-length animators.
				// Example: revealDuration 300 and stagger 50 give translations from 66 to 350 and the
				// circle from 50 to 350.
				long duration = revealDuration - 16;
				ofFloat2.setDuration(duration);
				long startDelay = alphaStagger + 16;
				ofFloat2.setStartDelay(startDelay);
				ofFloat2.setInterpolator(revealInterpolator);
				newTrackedAnimatorSet.play(ofFloat2);
				ofFloat2 = ObjectAnimator.ofFloat(revealView, "translationX", new float[]{0.0f, f});
				ofFloat2.setDuration(duration);
				ofFloat2.setStartDelay(startDelay);
				ofFloat2.setInterpolator(revealInterpolator);
				newTrackedAnimatorSet.play(ofFloat2);
				if (callbacks.revealAlpha != 1.0f) {
					ofFloat2 = ObjectAnimator.ofFloat(revealView, "alpha", new float[]{1.0f, callbacks.revealAlpha});
					ofFloat2.setDuration((long) revealDuration);
					ofFloat2.setInterpolator(revealInterpolator);
					newTrackedAnimatorSet.play(ofFloat2);
				}
				animationTracker.addView(contentView);
				ofFloat2 = ObjectAnimator.ofFloat(contentView, "translationY", new float[]{0.0f, f2});
				contentView.setTranslationY(0.0f);
				ofFloat2.setDuration(duration);
				ofFloat2.setInterpolator(revealInterpolator);
				ofFloat2.setStartDelay(startDelay);
				newTrackedAnimatorSet.play(ofFloat2);
				// The content fade is a fixed 100 ms with no start delay, not tied to
				// revealDuration or the stagger.
				contentView.setAlpha(1.0f);
				ofFloat2 = ObjectAnimator.ofFloat(contentView, "alpha", new float[]{1.0f, 0.0f});
				ofFloat2.setDuration(100);
				ofFloat2.setInterpolator(revealInterpolator);
				newTrackedAnimatorSet.play(ofFloat2);
				ValueAnimator ofFloat3 = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
				ofFloat3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public final void onAnimationUpdate(ValueAnimator valueAnimator) {
					}
				});
				newTrackedAnimatorSet.play(ofFloat3);
				// The circle runs from hypot down to the callbacks' radius, starting after the
				// stagger and lasting revealDuration.
				float b = callbacks.getRevealRadius();
				AnimatorListenerAdapter revealListener = callbacks.createRevealListener(revealView, view);
				Animator circleOutlineProvider = new CircleOutlineProvider(halfWidth, halfHeight, hypot, b).createAnimator(revealView, false);
				circleOutlineProvider.setInterpolator(new RevealInterpolator());
				circleOutlineProvider.setDuration((long) revealDuration);
				circleOutlineProvider.setStartDelay((long) alphaStagger);
				if (revealListener != null) {
					circleOutlineProvider.addListener(revealListener);
				}
				newTrackedAnimatorSet.play(circleOutlineProvider);
			}
			// Added whether or not animators were built, so the container ends GONE and completion
			// is reported once the set ends.
			newTrackedAnimatorSet.addListener(new ContainerHideListener(this, baseContainerView, null, contentView, callbacks));
			this.currentAnimation = newTrackedAnimatorSet;
			this.currentAnimation.addListener(animationTracker);
			baseContainerView.post(new DelayedStart(newTrackedAnimatorSet, null));
		} else if (mode == 1) {
			animationTracker.addView(contentView);
			// Unlike mode 0, completion is skipped here when the set is cancelled.
			newTrackedAnimatorSet.addListener(new SlideToWorkspaceListener(this, null, callbacks));
			boolean postStart = this.allAppsController.animateToWorkspace(newTrackedAnimatorSet, slideDuration);
			// The workspace is the focus view, so it takes focus when the slide starts.
			final DelayedStart delayedStart = new DelayedStart(newTrackedAnimatorSet, workspace);
			// Stored before a possibly immediate start, for the same DelayedStart check as in the
			// show path.
			this.currentAnimation = newTrackedAnimatorSet;
			this.currentAnimation.addListener(animationTracker);
			if (postStart) {
				baseContainerView.post(delayedStart);
			} else {
				delayedStart.run();
			}
		}
	}

	/**
	 * Clearing the field after the cancel also stops any DelayedStart still queued for this set,
	 * since it compares against currentAnimation.
	 */
	private void cancelAnimation() {
		if (this.currentAnimation != null) {
			this.currentAnimation.setDuration(0);
			this.currentAnimation.cancel();
			this.currentAnimation = null;
		}
	}

	// Starts the set only if it is still the current animation.
	final class DelayedStart implements Runnable {
		private final AnimatorSet animatorSet;
		/**
		 * Optional view that requests focus just before the set starts; null skips the focus
		 * request.
		 */
		private final View focusView;

		public DelayedStart(AnimatorSet animatorSet, View focusView) {
			this.animatorSet = animatorSet;
			this.focusView = focusView;
		}

		@Override
		public final void run() {
			if (WorkspaceTransitionController.this.currentAnimation != this.animatorSet) {
				return;
			}
			if (this.focusView != null) {
				this.focusView.requestFocus();
			}
			this.animatorSet.start();
		}
	}

	/**
	 * Base callbacks: radius 0, no reveal listener and nothing on completion, and each transition
	 * overrides what it needs. revealAlpha is set only by this constructor, so it is 1 for every
	 * instance.
	 */
	static class TransitionCallbacks {
		final float revealAlpha;

		TransitionCallbacks() {
			this.revealAlpha = 1.0f;
		}

		float getRevealRadius() {
			return 0.0f;
		}

		AnimatorListenerAdapter createRevealListener(View revealView, View targetView) {
			return null;
		}

		void onTransitionComplete() {
		}
	}
}
