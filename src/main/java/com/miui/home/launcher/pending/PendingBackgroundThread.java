/*
 * Supplies the Handler of one lazily started background thread, which the session manager uses for
 * installer callbacks. The first getHandler call starts the thread under the class lock, and later
 * calls reuse that Handler. getLooper waits until the started thread has its looper ready.
 */
package com.miui.home.launcher.pending;

import android.os.Handler;
import android.os.HandlerThread;

public final class PendingBackgroundThread extends HandlerThread {
    private static Handler handler;

    private PendingBackgroundThread() {
        super("Launcher.Background", 0);
    }

    public static Handler getHandler() {
        synchronized (PendingBackgroundThread.class) {
            if (handler == null) {
                PendingBackgroundThread pendingBackgroundThread = new PendingBackgroundThread();
                pendingBackgroundThread.start();
                handler = new Handler(pendingBackgroundThread.getLooper());
            }
            return handler;
        }
    }
}
