package com.miui.home.launcher.allapps.throttle;

import io.reactivex.i;
import io.reactivex.internal.operators.observable.ObservableThrottleFirstTimed;
import io.reactivex.j;
import io.reactivex.k;
import io.reactivex.n;

import java.util.concurrent.TimeUnit;

/**
 * Turns a plain callback into an event stream: each call to callback.action() pushes one event
 * downstream.
 */
public final class ActionThrottle {
    public ActionCallback callback;
    public AllAppsScrollController controller = AllAppsScrollController.getInstance();

    // Emits TRUE each time the callback fires, keeping only the first event of each time window.
    public static i<Boolean> throttleFirst(ActionThrottle throttle) {
        i observable = i.a((k<Object>) emitter -> {
            bindCallback(throttle, emitter);
        });
        TimeUnit unit = TimeUnit.MILLISECONDS;
        n scheduler = io.reactivex.e.a.a();
        io.reactivex.internal.a.b.a(unit, "unit is null");
        io.reactivex.internal.a.b.a(scheduler, "scheduler is null");
        return io.reactivex.d.a.a(new ObservableThrottleFirstTimed(observable, unit, scheduler));
    }

    private static void bindCallback(ActionThrottle throttle, j emitter) {
        // Each binding overwrites callback, so only the most recently bound emitter receives
        // actions, and callback stays null until the first binding.
        throttle.callback = () -> emitAction(emitter);
    }

    private static void emitAction(j emitter) {
        emitter.onNext(Boolean.TRUE);
    }

    public interface ActionCallback {
        void action();
    }
}
