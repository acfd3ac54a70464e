/*
 * Helpers for layout direction and for making an activity draw under the status bar, with bar
 * icons chosen to contrast with the launcher's theme.
 */
package com.mi.android.globallauncher.commonlib.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.mi.android.globallauncher.commonlib.SystemUtil;

public final class StatusBarUtils {

    public static boolean isLayoutRtl(View view) {
        return android.support.v4.view.ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * 设置全屏且状态栏文字和背景根据桌面主题自适应
     * @param activity
     */
    public static void applyStatusBarStyle(Activity activity) {
        // A dark launcher theme keeps the default light bar icons; otherwise the light-bar flags
        // switch the icons to dark.
        boolean darkMode = SystemUtil.isLauncherInDarkMode();

        // Below API 23 nothing is set, because the light status bar flag needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android8.0 API >= 26
            if (darkMode) {
                // setSystemUiVisibility replaces all earlier flags, so each branch passes the full
                // set it needs.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                // The light navigation bar flag needs API 26, so only this branch adds it.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android6.0-7.1
            if (darkMode) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }
}
