/*
 * Keeps a set of the app's live activities, fed by the application lifecycle callbacks, so they
 * can all be finished in one call. An activity is added when it is created and removed when it is
 * destroyed, except those implementing the nested ExcludedActivity marker, which are never added.
 * scheduleFinishAll builds an RxJava Completable that completes on the Android main thread and
 * runs finishAll from its completion action, so the finish calls happen on the main thread
 * whichever thread asked for them.
 */
package com.miui.home.launcher;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.EmptyCompletableObserver;
import io.reactivex.internal.operators.completable.CompletableObserveOn;
import io.reactivex.internal.operators.completable.CompletablePeek;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.HashSet;
import java.util.Set;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds a strong reference to each tracked activity until onActivityDestroyed removes it;
     * lifecycle callbacks arrive on the main thread and finishAll is moved there as well.
     */
    private Set<Activity> activities = new HashSet<>();

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //ExcludedActivity标记为不需要finish销毁的Activity
        if (activity instanceof ExcludedActivity) return;
        // Being a Set, a second add of the same activity changes nothing.
        activities.add(activity);
    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {

    }

    @Override
    public final void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        /**remove the destroyed activity from the tracked set
         */
        activities.remove(activity);
    }


    /** finishes all tracked activities on the main thread */
    final void scheduleFinishAll() {
        // With nothing tracked, return before any Rx chain is built.
        if (activities.isEmpty()) return;
        Completable source = Completable.complete();
        Scheduler scheduler = io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
        ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        // Wraps the already-complete source so its completion is delivered on the main-thread
        // scheduler instead of the caller's thread.
        Completable observed = RxJavaPlugins.onAssembly(new CompletableObserveOn(source, scheduler));
        Action onComplete = () -> finishAll();
        Consumer onSubscribe = Functions.emptyConsumer();
        Consumer onError = Functions.emptyConsumer();
        Action onTerminate = Functions.EMPTY_ACTION;
        Action onDispose = Functions.EMPTY_ACTION;
        ObjectHelper.requireNonNull(onSubscribe, "onSubscribe is null");
        ObjectHelper.requireNonNull(onError, "onError is null");
        ObjectHelper.requireNonNull(onComplete, "onComplete is null");
        ObjectHelper.requireNonNull(onTerminate, "onTerminate is null");
        ObjectHelper.requireNonNull(onTerminate, "onAfterTerminate is null");
        ObjectHelper.requireNonNull(onDispose, "onDispose is null");
        // The peek operator attaches finishAll as the completion action while every other hook is
        // a no-op; subscribing with an empty observer starts the chain, which completes on the
        // main thread and so calls finishAll there.
        RxJavaPlugins.onAssembly(new CompletablePeek(observed, onSubscribe, onError, onComplete, onTerminate, onTerminate, onDispose))
                .subscribe(new EmptyCompletableObserver());
    }

    private void finishAll() {
        for (Activity activity : activities) {
            // Skips activities that are already finishing or destroyed so finish is not requested
            // twice; each finished activity later leaves the set through onActivityDestroyed.
            if (!activity.isFinishing() && !activity.isDestroyed()) activity.finish();
        }
    }

    /**
     * Marker only: activities implementing it are never tracked, so scheduleFinishAll leaves them
     * open.
     */
    interface ExcludedActivity {

    }
}
