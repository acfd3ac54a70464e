package com.miui.home.launcher.allapps.throttle;

import io.reactivex.Observable;
import io.reactivex.internal.operators.observable.ObservableThrottleFirstTimed;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;

import java.util.concurrent.TimeUnit;

/**
 * Turns a plain callback into an event stream: each call to callback.action() pushes one event
 * downstream.
 */
public final class ActionThrottle {
    public ActionCallback callback;
    public AllAppsScrollController prefs = AllAppsScrollController.getInstance();
    // A haptic tick per letter change while the finger sweeps the index: at most one per 100 ms.
    private static final long WINDOW_MILLIS = 100L;

    // Emits TRUE each time the callback fires, keeping only the first event of each time window.
    public static Observable<Boolean> throttleFirst(ActionThrottle throttle) {
        Observable observable = Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            bindCallback(throttle, emitter);
        });
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler scheduler = io.reactivex.schedulers.Schedulers.computation();
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(unit, "unit is null");
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableThrottleFirstTimed(observable, WINDOW_MILLIS, unit, scheduler));
    }

    private static void bindCallback(ActionThrottle throttle, ObservableEmitter emitter) {
        // Each binding overwrites callback, so only the most recently bound emitter receives
        // actions, and callback stays null until the first binding.
        throttle.callback = () -> emitAction(emitter);
    }

    private static void emitAction(ObservableEmitter emitter) {
        emitter.onNext(Boolean.TRUE);
    }

    public interface ActionCallback {
        void action();
    }
}
