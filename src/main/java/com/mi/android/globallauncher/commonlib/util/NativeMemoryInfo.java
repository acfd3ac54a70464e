/*
 * Estimates memory from android.os.Process values read by reflection. Total memory is rounded up
 * to a 512 MiB step and cached; free memory is the real free amount scaled by how far that rounded
 * total exceeds the real total.
 */
package com.mi.android.globallauncher.commonlib.util;

import android.os.Build;
import android.util.Log;

import java.util.HashMap;

public final class NativeMemoryInfo extends MemoryInfo {

    private static final HashMap<String, Long> boardOffsets = new HashMap<String, Long>();

    private static long totalMemoryCache;
    private static long processTotalMemory;

    static {
        boardOffsets.put("lcsh92_wet_xm_td", -0x20000000L);
        boardOffsets.put("lcsh92_wet_xm_kk", -0x20000000L);
    }

    /**
     * Cached after the first successful read. A zero cache means it is not computed yet.
     */
    @Override
    public final long getTotalMemory() {
        if (totalMemoryCache == 0) {
            long rawMemory = readTotalMemory();
            // Bytes become KiB. Example: 3,000,000,000 bytes gives 2,929,687 KiB; plus 102,400 is
            // 3,032,087; divided by 524,288 is 5; plus 1 is 6 steps, which is 3 GiB.
            long memory = rawMemory / 1024;
            // add a 100MB margin, then round to the next 512MB step
            totalMemoryCache = (memory + 100 * 1024) / (512 * 1024) + 1;
            totalMemoryCache *= 512 * 1024 * 1024;
            // The listed boards subtract 0x20000000 bytes, one 512 MiB step.
            if (boardOffsets.containsKey(android.os.Build.BOARD)) {
                totalMemoryCache += boardOffsets.get(android.os.Build.BOARD);
            }
            // When the read failed, the 512 MiB minimum is returned but not cached, so the next
            // call retries.
            if (rawMemory == 0) {
                long fallback = totalMemoryCache;
                totalMemoryCache = 0;
                return fallback;
            }
        }

        return totalMemoryCache;
    }

    @Override
    public final long getFreeMemory() {
        long totalMemory = getTotalMemory();
        long realTotalMemory = readTotalMemory();
        long realFreeMemory;
        try {
            realFreeMemory = (Long) ReflectUtils.invokeStatic(android.os.Process.class, "getFreeMemory",
                    null);
        } catch (Exception e) {
            Log.w("HardwareInfoInNative", "getTotalMemory failed", e);
            realFreeMemory = 0;
        }
        realFreeMemory /= 1024;
        // Units mix bytes for the totals and KiB for free memory. Example: a 3 GiB rounded total,
        // a 3,000,000,000 byte real total and 976,562 KiB free scales free memory by about 1.069,
        // to roughly 1,043,630 KiB.
        long freeMemory = (totalMemory * 2 - realTotalMemory) * realFreeMemory
                / totalMemory;
        return freeMemory * 1024;
    }

    private static long readTotalMemory() {
        // A failed read leaves the cache at zero, so every later call tries reflection again.
        if (processTotalMemory == 0) {
            try {
                processTotalMemory = (Long) ReflectUtils.invokeStatic(android.os.Process.class,
                        "getTotalMemory", null);
            } catch (Exception e) {
                Log.w("HardwareInfoInNative", "getTotalMemory failed", e);
            }
        }

        return processTotalMemory;
    }
}
