package com.miui.zeus.columbus.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads for ad work off the main thread: EXECUTOR for native loads and clicks, threadPool for
 * banner loads and clicks, and one ordered thread for banner image downloads.
 */
public class ExecutorUtils {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public static final ExecutorService threadPool = Executors.newFixedThreadPool(4);
    public static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
}
