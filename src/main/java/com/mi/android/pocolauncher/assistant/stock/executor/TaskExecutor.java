/*
 * Lazily creates a single process-wide object holding a fixed thread pool and a Handler bound to
 * the main looper. Background work and posting results back to the UI thread can then share the
 * same objects.
 */
package com.mi.android.pocolauncher.assistant.stock.executor;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor {
    private static TaskExecutor instance;
    /**
     * On a 4-core device this gives a pool of 5 threads.
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int poolSize = cpuCount + 1;
    private static AtomicInteger threadCounter = new AtomicInteger(1);
    private static SparseArray<Future> futures = new SparseArray<>();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Threads are named "AssistTask #1", "AssistTask #2" and so on; the counter is static and
     * atomic, so names stay unique even when threads are created concurrently.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(poolSize, new ThreadFactory() {
        @Override
        public final Thread newThread(Runnable r) {
            return new Thread(r, "AssistTask #" + threadCounter.getAndIncrement());
        }
    });

    private TaskExecutor() {
    }

    /**
     * synchronized makes the null check and the creation atomic, so concurrent first callers all
     * receive the same instance.
     */
    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }
}
