/*
 * Reports total and free memory by delegating to HardwareInfo from the miui.util package.
 */
package com.mi.android.globallauncher.commonlib.util;

import miui.util.HardwareInfo;

public final class MiuiMemoryInfo extends MemoryInfo {

    @Override
    public final long getTotalMemory() {
        return HardwareInfo.getTotalPhysicalMemory();
    }

    @Override
    public final long getFreeMemory() {
        return HardwareInfo.getFreeMemory();
    }
}
