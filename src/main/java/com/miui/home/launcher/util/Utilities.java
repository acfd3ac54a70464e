package com.miui.home.launcher.util;

import android.app.ActivityOptions;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.notification.NotificationListener;

/**
 * Launch options, icon sizing and display bookkeeping shared by the launcher activity.
 */
public final class Utilities {
    /**
     * Set while the launcher activity is being recreated for a configuration change, so a restart
     * requested meanwhile is not counted twice.
     */
    public static boolean sIsRestarting;

    private Utilities() {
    }

    /**
     * Options that open the activity growing out of the launching view: out of iconBounds (view
     * coordinates) when given, otherwise out of the whole view.
     */
    public static Bundle createLaunchOptions(View view, Rect iconBounds) {
        if (view == null) {
            return null;
        }
        int left = 0;
        int top = 0;
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (iconBounds != null) {
            left = iconBounds.left;
            top = iconBounds.top;
            width = iconBounds.width();
            height = iconBounds.height();
        }
        return ActivityOptions.makeClipRevealAnimation(view, left, top, width, height).toBundle();
    }

    /**
     * Scales an icon bitmap from outside (an installed shortcut's) to the launcher's icon size.
     */
    public static Bitmap normalizeIconBitmap(Bitmap icon) {
        int width = LauncherConfig.getIconWidth();
        int height = LauncherConfig.getIconHeight();
        if (icon == null || width <= 0 || height <= 0
                || (icon.getWidth() == width && icon.getHeight() == height)) {
            return icon;
        }
        return Bitmap.createScaledBitmap(icon, width, height, true);
    }

    /**
     * The display metrics changed: sizes cached from the old ones are read again on next use.
     */
    public static void updateDisplayConfig() {
        ScreenUtils.sDensityScale = null;
        ScreenUtils.sStatusBarHeight = 0;
    }

    /**
     * The launcher is going away: it stops listening to notifications.
     */
    public static void unregisterListeners() {
        NotificationListener.removeListener();
    }

    /**
     * The system launcher is granted notification access without the user listing it.
     */
    public static boolean hasImplicitNotificationAccess() {
        return LauncherUtils3.isSystemLauncher();
    }
}
