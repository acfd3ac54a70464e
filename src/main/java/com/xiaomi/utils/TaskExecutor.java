package com.xiaomi.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread with a looper, shared by the SDK's config and blacklist work. Tasks run in
 * the order they were handed in, and a task may post delayed work to its own looper.
 */
public final class TaskExecutor {
    private static Handler sHandler;

    private TaskExecutor() {
    }

    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("ad-sdk-task");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    public static void execute(Runnable runnable) {
        getHandler().post(runnable);
    }
}
