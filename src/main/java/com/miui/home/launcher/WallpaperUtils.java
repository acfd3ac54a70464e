package com.miui.home.launcher;

import android.app.WallpaperManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.launcher.lockwallpaper.mode.WallpaperInfo;
import com.miui.launcher.utils.PortableUtilsInRom;

import java.io.InputStream;

/**
 * Lock-screen wallpaper helpers for the case where a lock-wallpaper provider (a "magazine" lock
 * screen) supplies the pictures and the launcher applies them.
 */
public final class WallpaperUtils {
    private static final String TAG = "WallpaperUtils";
    private static final String PREFERENCE_URI = "content://com.ltv.android.oklauncher.launcher.settings/preference";

    private WallpaperUtils() {
    }

    /**
     * True while the system names an installed lock-wallpaper provider.
     */
    public static boolean shouldSyncLockWallpaper() {
        Context context = SystemUtil.getNormalBaseContext();
        return context != null && ThemeUtils.isLockWallpaperProviderAvailable(context);
    }

    /**
     * Applies the stored current lock wallpaper again, so the lock screen shows the picture the
     * launcher last recorded.
     */
    public static void syncLockWallpaper(Context context) {
        String json = PortableUtilsInRom.getCurrentWallpaperInfo(context, PREFERENCE_URI);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            WallpaperInfo info = new Gson().fromJson(json, WallpaperInfo.class);
            if (info != null && !TextUtils.isEmpty(info.wallpaperUri)) {
                setLockWallpaper(Uri.parse(info.wallpaperUri));
            }
        } catch (Exception e) {
            Log.e(TAG, "sync lock wallpaper failed", e);
        }
    }

    /**
     * Sets the picture at uri as the lock-screen wallpaper. Before API 24 there is no separate
     * lock wallpaper and nothing is set. Returns whether it was set.
     */
    public static boolean setLockWallpaper(Uri uri) {
        Context context = SystemUtil.getNormalBaseContext();
        if (uri == null || context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return false;
            }
            WallpaperManager.getInstance(context).setStream(in, null, true, WallpaperManager.FLAG_LOCK);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "set lock wallpaper failed: " + uri, e);
            return false;
        }
    }
}
