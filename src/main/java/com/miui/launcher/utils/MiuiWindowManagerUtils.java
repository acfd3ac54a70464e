package com.miui.launcher.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.MiuiWindowManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

public class MiuiWindowManagerUtils {
    public static final int EXTRA_FLAG_STATUS_BAR_DARK_MODE = 16;
    public static final int EXTRA_FLAG_STATUS_BAR_TRANSPARENT = 1;
    private static final int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 8192;

    public static int getLayer(Context context, int currentLayer) {
        return MiuiWindowManager.getLayer(context, currentLayer);
    }

    public static void setExtraFlag(Window window, int extraFlag, int mask) {
        // Window.setExtraFlags is the host ROM's; without it nothing is set.
        ReflectUtils.invokeObject(Window.class, window, "setExtraFlags", ReflectUtils.getMethodSignature(void.class, int.class, int.class), extraFlag, mask);
    }

    /**
     * Below API 23, extra flag 16 (EXTRA_FLAG_STATUS_BAR_DARK_MODE) is set or cleared, and -17 is
     * ~16, clearing only that bit. From 23 on, SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is set or cleared.
     * All other bits are kept in both cases.
     */
    public static void changeStatusBarMode(Window window, boolean isDarkMode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The host ROM's extra flag 16 is set or cleared, the other extra flags are kept.
            setExtraFlag(window, isDarkMode ? 16 : 0, 16);
            return;
        }
        int statusBarMode = window.getDecorView().getSystemUiVisibility();
        if (isDarkMode) {
            statusBarMode |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            statusBarMode &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(statusBarMode);
    }

    public static boolean hasNavigationBar() {
        try {
            // Any failure reaching the window manager service reads as no navigation bar.
            return WindowManagerGlobal.getWindowManagerService().hasNavigationBar(0);
        } catch (Exception e) {
            Log.d("Launcher.windowManagerGlobal", "Fail at hasNavigationBar()", e);
            return false;
        }
    }

    /**
     * Queries display 0 and returns null on any failure, so callers must null-check.
     */
    public static Point getInitialDisplaySize() {
        Point displaySize = null;
        try {
            displaySize = new Point();
            WindowManagerGlobal.getWindowManagerService().getInitialDisplaySize(0, displaySize);
            return displaySize;
        } catch (Exception e) {
            return null;
        }
    }
}
