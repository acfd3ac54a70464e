/*
 * Every call shares one daemon scheduler thread, so tasks run one after another, a slow task holds
 * back later ones, and the thread does not keep the process alive.
 */
package com.xiaomi.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Runs a task once on a background thread after a delay. */
public final class TaskRunner {
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "ad-sdk-delayed");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private TaskRunner() {
    }

    /**
     * Delay is in milliseconds; zero or a negative value runs as soon as the thread is free.
     */
    public static void runDelayed(Runnable runnable, long delayMillis) {
        SCHEDULER.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
