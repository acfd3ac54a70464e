package com.miui.home.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Tells keyguard about lock-screen wallpaper changes made by the launcher.
 */
public final class LockWallpaperUtils {

    private LockWallpaperUtils() {
    }

    /**
     * Reports a successfully applied lock wallpaper. wallpaperInfo is the applied wallpaper's
     * JSON, sent along when not empty.
     */
    public static void onWallpaperUpdated(Context context, String wallpaperInfo) {
        Intent intent = new Intent("com.miui.keyguard.setwallpaper");
        intent.putExtra("set_lock_wallpaper_result", true);
        if (!TextUtils.isEmpty(wallpaperInfo)) {
            intent.putExtra("wallpaperInfo", wallpaperInfo);
        }
        context.sendBroadcast(intent);
    }
}
