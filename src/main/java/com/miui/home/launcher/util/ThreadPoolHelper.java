/*
 * Configures the shared AsyncTask pool so that work it rejects is parked in a list and fed back
 * later instead of failing. It also offers an observable that waits until a preparation step
 * reports ready. configure must run first to install the reject handler and set the resubmission
 * delay to 200 ms. Every access to the pending list locks that list.
 */
package com.miui.home.launcher.util;

import android.os.AsyncTask;

import com.miui.home.launcher.DelayedRunner;
import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolHelper {
    private static QueueingRejectHandler rejectHandler = new QueueingRejectHandler();
    private static DelayedRunner delayedExecutor = new DelayedRunner();
    private static final ArrayList<Runnable> pendingTasks = new ArrayList();
    /**
     * Scheduled through the delayed runner, and resubmits one pending task per run.
     */
    private static Runnable drainTask = new Runnable() {
        public final void run() {
            synchronized (pendingTasks) {
                if (!pendingTasks.isEmpty()) {
                    QueueingRejectHandler.runNextPending();
                }
            }
        }
    };

    // Tasks rejected by the pool are queued and resubmitted one at a time after a delay.
    public static final class QueueingRejectHandler implements RejectedExecutionHandler {
        public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            synchronized (pendingTasks) {
                pendingTasks.add(r);
                delayedExecutor.cancel();
                delayedExecutor.runDelayed(drainTask);
            }
        }

        public static void runNextPending() {
            synchronized (pendingTasks) {
                if (pendingTasks.size() > 0) {
                    // Tasks leave in arrival order; if the pool rejects this one again, the
                    // handler runs on this thread and re-takes the reentrant lock, so the task is
                    // appended to the end of the list.
                    Runnable r = pendingTasks.remove(0);
                    if (r != null) {
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
                    }
                }
                // The drain reschedules itself until the list is empty, so a backlog of n tasks
                // takes n delayed runs.
                if (!pendingTasks.isEmpty()) {
                    delayedExecutor.cancel();
                    delayedExecutor.runDelayed(drainTask);
                }
            }
        }
    }

    public ThreadPoolHelper() {
    }

    public static void configure() {
        ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).setRejectedExecutionHandler(rejectHandler);
        // The default AsyncTask executor is replaced only when the helper reports that it can be.
        if (LauncherUtils3.canSetAsyncTaskExecutor()) {
            LauncherUtils.setAsyncTaskDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Each drain run waits this many milliseconds before resubmitting the next task.
        delayedExecutor.delayMillis = 200;
    }

    public static io.reactivex.Observable<Boolean> awaitIdle(int timeoutMillis) {
        // The polling runs on a new thread, and delay then holds the emitted true back by a
        // further timeoutMillis once the polling loop ends.
        return io.reactivex.Observable.fromCallable((Callable<Boolean>) () -> waitUntilReady())
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .delay((long) timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private static Boolean waitUntilReady() throws InterruptedException {
        LauncherUtils3.startPreparing();
        // Polls every 50 ms after starting preparation; an interrupt ends the wait with an
        // InterruptedException, which the observable reports as an error.
        while (!LauncherUtils3.isPrepared()) {
            Thread.sleep(50);
        }
        return Boolean.TRUE;
    }
}
