/*
 * Computes a bit set of device traits once, in a static initializer. Two bits mark specific device
 * and manufacturer build strings, and bit 4 comes from screen pixels divided by total memory; only
 * bit 4 is read, by isLargeScreen.
 */
package com.miui.home.launcher;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.mi.android.globallauncher.commonlib.util.MemoryInfo;

public final class DeviceTraits {
    private static int deviceFlags = 0;

    static {
        if ("maguro".equals(Build.DEVICE) && "samsung".equals(Build.MANUFACTURER)) {
            deviceFlags = (deviceFlags | 1);
        } else if ("crespo".equals(Build.DEVICE) && "samsung".equals(Build.MANUFACTURER)) {
            deviceFlags = (deviceFlags | 2);
        }
        long memory = MemoryInfo.getInstance().getTotalMemory();
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Screen pixel count relative to the total memory size
        float ratio = metrics.widthPixels * 1.0f * metrics.heightPixels / memory;
        // For example, 1080 × 1920 = 2,073,600 pixels over a memory value of 2,949,120 gives
        // exactly 0.703125, which sets bit 4.
        if (ratio >= 0.703125f) {
            deviceFlags = (deviceFlags | 4);
        }
    }

    public static boolean isLargeScreen() {
        return (deviceFlags & 4) != 0;
    }
}
