package com.xiaomi.utils;

import android.os.Build;

public class DeviceUtils {
    /** True on the device whose code name is "e10", the one model with high-end protection. */
    public static boolean isE10() {
        return "e10".equalsIgnoreCase(Build.DEVICE);
    }
}
