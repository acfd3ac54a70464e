package com.miui.home.launcher.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide executors. The database executor is a single thread, so category database work
 * runs one task at a time and in order.
 */
public enum ThreadPoolManager {
    sInstance;

    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "launcher-db"));

    public final ExecutorService getDbExecutor() {
        return dbExecutor;
    }
}
