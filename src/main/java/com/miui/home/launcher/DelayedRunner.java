package com.miui.home.launcher;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one runnable delayMillis after it is handed over, on the main thread. Handing over a new
 * one does not drop the old; cancel() drops whatever is still waiting.
 */
public final class DelayedRunner {
    public long delayMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public final void runDelayed(Runnable runnable) {
        pending = runnable;
        handler.postDelayed(runnable, delayMillis);
    }

    public final void cancel() {
        if (pending != null) {
            handler.removeCallbacksAndMessages(null);
            pending = null;
        }
    }
}
