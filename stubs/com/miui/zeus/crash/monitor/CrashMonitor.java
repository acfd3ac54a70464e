// Stand-in for the ad SDK's crash monitor, which no registry serves here: there is no crash-report server, so a
// crash whose stack passes through one of the watched packages is written to the log, and then handed on to the
// handler that was there before.
package com.miui.zeus.crash.monitor;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class CrashMonitor {
    private static final CrashMonitor INSTANCE = new CrashMonitor();

    private final List<String> packages = new ArrayList<>();
    private boolean installed;

    public static CrashMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized CrashMonitor setPackages(List<String> watched) {
        packages.clear();
        packages.addAll(watched);
        return this;
    }

    public CrashMonitor build() {
        return this;
    }

    public synchronized void init(Context context, final String tag) {
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (isWatched(throwable)) {
                    Log.e(tag, "Crash in a monitored package on " + thread.getName(), throwable);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    private synchronized boolean isWatched(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                for (String pkg : packages) {
                    if (element.getClassName().startsWith(pkg)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
