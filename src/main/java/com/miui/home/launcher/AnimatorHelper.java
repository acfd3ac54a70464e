/*
 * Keeps a static registry of animators that are currently running, so all of them can be cancelled
 * in one call. One shared listener adds an animator when it starts and drops it when it ends or is
 * cancelled. The factory methods attach that listener to every animator they build, and
 * trackAnimator attaches it to one built elsewhere. Each ObjectAnimator built here is also passed,
 * together with a View, to a new AnimatorViewBinder.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.HashSet;

public final class AnimatorHelper {
    /**
     * Static and unsynchronized; it changes only through trackingListener's start, end and cancel
     * callbacks and through cancelRunningAnimators.
     */
    static HashSet<Animator> runningAnimators = new HashSet<>();
    static Animator.AnimatorListener trackingListener = new Animator.AnimatorListener() {
        @Override
        public final void onAnimationStart(Animator animator) {
            runningAnimators.add(animator);
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            runningAnimators.remove(animator);
        }

        @Override
        public final void onAnimationCancel(Animator animator) {
            // Cancelling an Android animator also fires onAnimationEnd afterwards, whose remove
            // then finds nothing.
            runningAnimators.remove(animator);
        }

        @Override
        public final void onAnimationRepeat(Animator animator) {

        }
    };

    public static void trackAnimator(Animator animator) {
        animator.addListener(trackingListener);
    }

    /** copy the HashSet, cancel the animator if it is running, remove it otherwise. */
    public static void cancelRunningAnimators() {
        // Iterates over a copy because cancel fires trackingListener, which removes from
        // runningAnimators; changing the set while iterating it directly would throw
        // ConcurrentModificationException.
        HashSet<Animator> originalSet = new HashSet<>(runningAnimators);
        originalSet.forEach(animator -> {
            // A tracked animator that no longer reports running is simply dropped from the set
            // without a cancel call.
            if (animator.isRunning()) animator.cancel();
            else runningAnimators.remove(animator);
        });
    }

    public static AnimatorSet newTrackedAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(trackingListener);
        return animatorSet;
    }

    public static ObjectAnimator createFloatAnimator(View target, String property, float... values) {
        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator.setTarget(target);
        objectAnimator.setPropertyName(property);
        objectAnimator.setFloatValues(values);
        objectAnimator.addListener(trackingListener);
        // The binder is built only for its side effect; no reference to it is kept here.
        new AnimatorViewBinder(objectAnimator, target);
        return objectAnimator;
    }

    public static ObjectAnimator createAnimator(View target, PropertyValuesHolder... values) {
        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator.setTarget(target);
        objectAnimator.setValues(values);
        objectAnimator.addListener(trackingListener);
        new AnimatorViewBinder(objectAnimator, target);
        return objectAnimator;
    }

    /**
     * Unlike the two methods above, the animated object and the View handed to AnimatorViewBinder
     * may be different objects.
     */
    public static ObjectAnimator createAnimatorForTarget(Object target, View targetView, PropertyValuesHolder... values) {
        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator.setTarget(target);
        objectAnimator.setValues(values);
        objectAnimator.addListener(trackingListener);
        new AnimatorViewBinder(objectAnimator, targetView);
        return objectAnimator;
    }
}
