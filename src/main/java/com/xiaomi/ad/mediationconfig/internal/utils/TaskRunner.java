package com.xiaomi.ad.mediationconfig.internal.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A cached pool for short background tasks: threads are made as needed and reused when idle. */
public class TaskRunner {
    public static final ExecutorService CACHED_EXECUTOR = Executors.newCachedThreadPool();
}
