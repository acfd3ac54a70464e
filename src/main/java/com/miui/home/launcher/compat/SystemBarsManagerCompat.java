/*
 * Static helpers that adjust the launcher window's system bars: light or dark bar styling, status
 * bar visibility and the status bar clock. The launcher entry points fetch the current Launcher
 * and return quietly when there is none. They then route to a reflective MIUI path on MIUI below
 * Marshmallow, or to the standard system UI visibility bits otherwise. Clock changes run
 * asynchronously on an RxJava computation thread.
 */
package com.miui.home.launcher.compat;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.view.Window;
import android.view.WindowManager;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.util.DeviceInfoUtils;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.settings.background.DrawerBackgroundHelper;
import com.miui.launcher.utils.LauncherUtils;

import java.lang.reflect.Method;

@Keep
public class SystemBarsManagerCompat {
    private static final String TAG = "SystemBarsManagerCompat";
    private static final int SYSTEM_UI_FLAG_LIGHT_NAV_BAR = 16;

    private SystemBarsManagerCompat() {
    }

    public static void autoActivateSystemBarsOnLauncher() {
        boolean isLight;
        Launcher launcher = MainApplication.getLauncher();
        if (launcher == null) {
            return;
        }
        if (!launcher.isAllAppsVisible()) {
            isLight = false;
        } else if (!launcher.allAppsContainer.isOpaque && DrawerBackgroundHelper.isWallpaperBackground()) {
            isLight = ThemeUtils.isLightWallpaper();
        } else {
            isLight = SystemUtil.isLauncherInLightMode();
        }
        // Effective choice: with the drawer hidden, wallpaper lightness decides. With the drawer
        // shown over a see-through wallpaper background, wallpaper lightness also decides.
        // Otherwise the launcher light mode setting decides.
        activateLightSystemBarsOnLauncher(!launcher.isAllAppsVisible() ? ThemeUtils.isLightWallpaper() : isLight);
    }

    public static void activateLightSystemBarsOnLauncher(boolean isLight) {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher == null) {
            return;
        }
        Window window = launcher.getWindow();
        if (DeviceInfoUtils.isMiui() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            activateLightSystemBarsInMiuiBelowApi23(window, isLight);
        } else {
            activateLightSystemBarsInNative(window, isLight, true, true);
        }
    }

    public static void activateLightSystemBarsInMiuiBelowApi23(Window window, boolean isLight) {
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // The static flag value serves as both value and mask for setExtraFlags(value,
                // mask). Passing it as the value sets the flag and passing 0 clears it, leaving
                // other extra flags untouched.
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
                if (isLight) {
                    extraFlagField.invoke(window, Integer.valueOf(darkModeFlag), Integer.valueOf(darkModeFlag));
                } else {
                    extraFlagField.invoke(window, 0, Integer.valueOf(darkModeFlag));
                }
            } catch (Exception e) {
                // Any reflection failure, such as the MIUI class being absent, is printed, and the
                // bars stay as they were.
                e.printStackTrace();
            }
        }
    }

    /**
     * The window must be non-null because its decor view is read at once. statusBar and
     * navigationBar limit which bit is touched, and the navigation bit changes only on Oreo and
     * later. For example, old 0 with light and both bars on Oreo gives 0x2010; dark from 0x2010
     * gives 0.
     */
    public static void activateLightSystemBarsInNative(Window window, boolean isLight, boolean statusBar, boolean navigationBar) {
        int oldVisibility = window.getDecorView().getSystemUiVisibility();
        int newVisibility;
        if (isLight) {
            // 0x2000: light status bar
            if (statusBar) {
                newVisibility = oldVisibility | 0x2000;
            } else {
                newVisibility = oldVisibility;
            }
            // 0x10: light navigation bar
            if (navigationBar && LauncherUtils3.isAtLeastOreo()) {
                newVisibility |= 0x10;
            }
        } else {
            if (statusBar) {
                newVisibility = oldVisibility & ~0x2000;
            } else {
                newVisibility = oldVisibility;
            }
            if (navigationBar && LauncherUtils3.isAtLeastOreo()) {
                newVisibility &= ~0x10;
            }
        }
        // Writing only on change skips a redundant visibility call when the bits already match.
        if (newVisibility != oldVisibility) {
            window.getDecorView().setSystemUiVisibility(newVisibility);
        }
    }

    /**
     * Returns at once when clock updates are not allowed or the status bar manager is absent.
     */
    public static void updateStatusBarClock(final Context context, final boolean enable) {
        if (!LauncherUtils3.canUpdateStatusBarClock()) {
            return;
        }
        if (LauncherUtils.isStatusBarManagerExist(context)) {
            // The update runs on a computation thread, so it lands after this method returns and
            // the caller gets no result.
            io.reactivex.Observable.just(Boolean.valueOf(enable)).observeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe(isEnabled -> {
                try {
                    LauncherUtils.disableStatusBarClock(context, isEnabled);
                } catch (SecurityException e) {
                    // A missing permission is only logged, and the clock keeps its previous state.
                    Logger.log(TAG, "update status bar clock, but not has permission");
                }
            });
        }
    }

    public static void showStatusBar(Window window, boolean show) {
        WindowManager.LayoutParams attrs = window.getAttributes();
        // -1025 is the bitwise complement of 1024, so showing clears that one window flag and
        // hiding sets it while other flags are kept.
        attrs.flags = show ? attrs.flags & (-1025) : attrs.flags | 1024;
        window.setAttributes(attrs);
    }
}
