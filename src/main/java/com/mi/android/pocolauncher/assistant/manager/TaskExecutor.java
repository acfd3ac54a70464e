/*
 * Lazily creates one process-wide fixed thread pool and runs submitted Runnables on it in the
 * background; getInstance builds the pool on first use and execute hands work straight to it.
 */
package com.mi.android.pocolauncher.assistant.manager;

import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务执行器
 */

public class TaskExecutor {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * One thread per core plus one; on an 8-core device the pool holds 9 threads.
     */
    private static final int poolSize = cpuCount + 1;
    private static volatile TaskExecutor instance;
    /**
     * Numbers threads from 1, so the pool names them AssistTaskManager #1, #2 and so on as it
     * creates them.
     */
    private AtomicInteger threadCounter = new AtomicInteger(1);
    private SparseArray<Future> futures = new SparseArray<>();
    private ExecutorService executor;

    private TaskExecutor() {
        executor = Executors.newFixedThreadPool(poolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "AssistTaskManager #" + threadCounter.getAndIncrement());
            }
        });
    }

    public static TaskExecutor getInstance() {
        // The volatile field lets later calls skip the lock, and the second check stops two
        // threads that both saw null from building two pools.
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public final void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
