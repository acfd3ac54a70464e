package com.xiaomi.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Threads of the ad SDK. post, remove and call go to the main looper, where listener callbacks
 * and the ad managers' state changes run one after another. EXECUTOR is a single background
 * thread for work that must stay off the main thread.
 */
public final class ThreadHelper {

    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ad-sdk-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ThreadHelper() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Always queued, even when called on the main thread.
     */
    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    /**
     * Drops a posted runnable that has not run yet.
     */
    public static void remove(Runnable runnable) {
        MAIN_HANDLER.removeCallbacks(runnable);
    }

    /**
     * Runs at once on the main thread, otherwise posts there.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * Runs the callable on the main thread and returns its result, waiting for it when called
     * from another thread. Returns null when the callable throws or the wait is interrupted.
     */
    public static <T> T call(Callable<T> callable) {
        if (isMainThread()) {
            try {
                return callable.call();
            } catch (Exception e) {
                return null;
            }
        }
        FutureTask<T> task = new FutureTask<>(callable);
        MAIN_HANDLER.post(task);
        try {
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }
}
