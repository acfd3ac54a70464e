/*
 * Single-instance enum that sends work either to the shared TaskExecutor pool or to the main
 * thread through a Handler on the main Looper; both background methods do the same thing.
 */
package com.mi.android.pocolauncher.assistant.manager;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程池的指派
 */

public enum ThreadDispatcher {
    Instance;

    private Handler handler;

    ThreadDispatcher() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 在后台线程执行
     *
     * @param runnable 任务
     */
    public final void runInBackground(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }

    public final void runOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    public final void runInBackgroud(Runnable runnable) {
       TaskExecutor.getInstance().execute(runnable);
    }
}
