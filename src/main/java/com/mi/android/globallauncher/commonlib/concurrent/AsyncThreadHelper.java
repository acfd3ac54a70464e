package com.mi.android.globallauncher.commonlib.concurrent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * {@link AsyncThreadHelper} provide a global background thread to execute the task in async way.
 * Use {@link #runOnWorkerThread(Runnable, long)} to execute the task,
 * or {@link #post(Runnable)} / {@link #postAtFrontOfQueue(Runnable)} to post the task.
 */
public enum AsyncThreadHelper {
  INSTANCE;

  private Handler mWorker;
  private HandlerThread mAsyncThread;

  AsyncThreadHelper() {
    // Priority 0 is the default thread priority; the thread starts when the enum is first used and
    // is never stopped.
    mAsyncThread = new HandlerThread("async_thread_data", 0);
    mAsyncThread.start();
    mWorker = new Handler(mAsyncThread.getLooper());
  }

  public static void runOnWorkerThread(Runnable runnable) {
    runOnWorkerThread(runnable, 0);
  }

  public static void runOnWorkerThread(Runnable runnable, long delay) {
    // A zero-delay call made on the worker thread itself runs inline, ahead of tasks already
    // queued; every other call is queued.
    if (INSTANCE.mAsyncThread.getThreadId() == Process.myTid() && delay == 0) {
      runnable.run();
    } else {
      INSTANCE.mWorker.postDelayed(runnable, delay);
    }
  }

  public static void post(Runnable runnable) {
    INSTANCE.mWorker.post(runnable);
  }

  public static void postDelayed(Runnable runnable, long delay) {
    INSTANCE.mWorker.postDelayed(runnable, delay);
  }

  public static void removeCallbacks(Runnable runnable) {
    INSTANCE.mWorker.removeCallbacks(runnable);
  }

  /**
   * The task runs before tasks that were already posted.
   */
  public static void postAtFrontOfQueue(Runnable runnable) {
    INSTANCE.mWorker.postAtFrontOfQueue(runnable);
  }
}
