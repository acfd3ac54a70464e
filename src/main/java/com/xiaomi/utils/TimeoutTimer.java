/*
 * All timers share one daemon scheduler thread. start schedules a wrapper that sets the timeout
 * flag, then runs the task and logs anything it throws.
 */
package com.xiaomi.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs its task once when the time given to start has passed, on a background thread, unless
 * cancelled first. isTimeout turns true when the time is up, just before the task runs.
 */
public class TimeoutTimer {
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "ad-sdk-timer");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private final Runnable mTask;
    private final String mName;
    /**
     * Volatile because the scheduler thread writes it and isTimeout reads it from other threads.
     */
    private volatile boolean mTimeout;
    private ScheduledFuture<?> mFuture;

    public TimeoutTimer(Runnable task, String name) {
        mTask = task;
        mName = name;
    }

    public synchronized void start(long timeoutMillis) {
        // Cancelling first leaves each timer with at most one pending run; a restart also clears
        // the flag.
        cancel();
        mTimeout = false;
        mFuture = SCHEDULER.schedule(new Runnable() {
            @Override
            public void run() {
                mTimeout = true;
                try {
                    mTask.run();
                } catch (Throwable t) {
                    AdLog.logError(mName, "timeout task failed: " + t);
                }
            }
        }, Math.max(0, timeoutMillis), TimeUnit.MILLISECONDS);
    }

    public synchronized void cancel() {
        if (mFuture != null) {
            // Passing false lets a run already under way finish; the flag is not cleared here.
            mFuture.cancel(false);
            mFuture = null;
        }
    }

    public boolean isTimeout() {
        return mTimeout;
    }
}
