package com.miui.home.launcher.util;

import com.mi.android.globallauncher.commonlib.SystemUtil;

/**
 * View settings that depend on the device: hardware layers (for app widget views) only where the
 * device is not a low-RAM one.
 */
public final class UiUtils {
    public static final boolean hardwareLayerEnabled = !SystemUtil.isAndroidGoVersion();

    private UiUtils() {
    }
}
