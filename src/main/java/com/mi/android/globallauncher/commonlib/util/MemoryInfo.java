/*
 * Holds one lazily created memory reader for the process, using the MIUI-backed implementation
 * when SystemUtil reports the MIUI default launcher and the reflection-based one otherwise.
 */
package com.mi.android.globallauncher.commonlib.util;

import com.mi.android.globallauncher.commonlib.SystemUtil;

public abstract class MemoryInfo {
    private static final Object LOCK = new Object();
    private static MemoryInfo instance;

    public static MemoryInfo getInstance() {
        // The lock makes concurrent first calls share one instance.
        synchronized (LOCK) {
            if (instance == null) {
                if (SystemUtil.isMiuiDefaultLauncher()) {
                    instance = new MiuiMemoryInfo();
                } else {
                    instance = new NativeMemoryInfo();
                }
            }
            return instance;
        }
    }

    public abstract long getTotalMemory();

    public abstract long getFreeMemory();
}
