package com.miui.home.launcher.gadget;

import com.miui.home.launcher.LauncherConfig;

/**
 * Whether this build shows gadgets on the home screen: they take whole rows of cells, so a grid
 * narrower than the widest gadget (4 columns) can't hold them.
 */
public final class GadgetHelper {
    private GadgetHelper() {
    }

    public static boolean isSupported() {
        return LauncherConfig.getCellCountX() >= 4;
    }
}
