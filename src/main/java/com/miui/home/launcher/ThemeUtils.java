package com.miui.home.launcher;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.settings.background.DrawerBackgroundHelper;
import com.miui.home.settings.iconpack.IconPackManager;
import com.miui.launcher.utils.ContentProviderUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;

import java.util.ArrayList;

/**
 * Theme and wallpaper hub. Statically it knows whether the desktop wallpaper is light (so titles
 * and bars on it go dark) and keeps the lock-wallpaper provider settings. An instance is the
 * launcher's receiver for wallpaper changes: it re-reads the wallpaper and tells every registered
 * ThemeAware view.
 */
public final class ThemeUtils extends BroadcastReceiver {
    /**
     * A view or screen that restyles itself when the wallpaper or theme changes.
     */
    public interface ThemeAware {
        void onThemeChanged();
    }

    /**
     * The lock-screen gallery app, whose provider goes by its package name.
     */
    public static final String DEFAULT_LOCK_WALLPAPER_PROVIDER = LauncherFilePaths.FashionGallery.PACKAGE;
    private static final String NONE_PROVIDER = "com.miui.home.none_provider";
    private static final String PREF_LAST_UPDATE = "lock_wallpaper_last_update_time";
    private static final String PREF_UPDATE_INTERVAL = "lock_wallpaper_update_interval";
    private static final String PREF_LAST_PROVIDER = "lock_wallpaper_last_provider";
    private static final int DEFAULT_UPDATE_INTERVAL_MINUTES = 30;
    private static Context sContext;
    private static volatile boolean sLightWallpaper;
    /**
     * Set when a new desktop wallpaper is announced, cleared once the wallpaper change arrived.
     */
    private static volatile boolean sWallpaperChanging;
    /**
     * Whether each quarter of the wallpaper (top left, top right, bottom left, bottom right) is
     * light; read from the wallpaper on first use after a change.
     */
    private static boolean[] sRegionLight;
    private final ArrayList<ThemeAware> listeners = new ArrayList<>();

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        updateWallpaperState();
    }

    public static void release() {
        sContext = null;
    }

    /**
     * Reads the brightness of the desktop wallpaper. Without wallpaper colours (before API 27, or
     * when the system has none) the last value stays.
     */
    private static void updateWallpaperState() {
        sRegionLight = null;
        Context context = sContext;
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return;
        }
        try {
            WallpaperColors colors = WallpaperManager.getInstance(context).getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            if (colors != null) {
                sLightWallpaper = Color.luminance(colors.getPrimaryColor().toArgb()) > 0.5f;
            }
        } catch (RuntimeException e) {
            Log.w("ThemeUtils", "wallpaper colors", e);
        }
    }

    public static boolean isLightWallpaper() {
        return sLightWallpaper;
    }

    /**
     * Content on the desktop (titles, menus, borders) takes its dark style: the wallpaper is light.
     */
    public static boolean isDarkMode() {
        return sLightWallpaper;
    }

    /**
     * Whether the drawer shows a light background: the wallpaper where the drawer is see-through,
     * otherwise the drawer colour of the launcher's light or dark mode.
     */
    public static boolean isLightBackground() {
        if (DrawerBackgroundHelper.isWallpaperBackground()) {
            return isLightWallpaper();
        }
        return !SystemUtil.isLauncherInDarkMode();
    }

    /**
     * 1 for a light wallpaper, 0 for a dark one, as the minus screen reads it.
     */
    public static int getWallpaperColorMode() {
        return sLightWallpaper ? 1 : 0;
    }

    /**
     * The quarter of the screen a cell lies in: 0 top left, 1 top right, 2 bottom left, 3 bottom
     * right.
     */
    public static int getWallpaperRegion(int cellX, int cellY) {
        int column = cellX * 2 >= LauncherConfig.getCellCountX() ? 1 : 0;
        int row = cellY * 2 >= LauncherConfig.getCellCountY() ? 1 : 0;
        return row * 2 + column;
    }

    /**
     * The shadow under light titles in a region: strong where the wallpaper is light there, faint
     * where it is dark.
     */
    public static int getTitleShadowColor(int region) {
        boolean[] regions = sRegionLight;
        if (regions == null) {
            regions = readRegions();
            sRegionLight = regions;
        }
        return regions[region] ? 0x99000000 : 0x33000000;
    }

    private static boolean[] readRegions() {
        boolean[] regions = new boolean[4];
        Context context = sContext;
        if (context == null) {
            return regions;
        }
        try {
            Bitmap wallpaper = LauncherUtils3.getWallpaperBitmap(WallpaperManager.getInstance(context));
            if (wallpaper != null) {
                Bitmap quarters = Bitmap.createScaledBitmap(wallpaper, 2, 2, true);
                for (int i = 0; i < 4; i++) {
                    regions[i] = Color.luminance(quarters.getPixel(i % 2, i / 2)) > 0.5f;
                }
            }
        } catch (RuntimeException e) {
            Log.w("ThemeUtils", "wallpaper regions", e);
        }
        return regions;
    }

    public static int getThemeColor(Context context, int attr) {

        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    public static void applyTheme(View view) {
        applyTheme(view, false);
    }

    /**
     * Restyles the children of view for the current wallpaper: titles take the dark or light
     * icon-title style and ThemeAware children restyle themselves. With recursive set, the whole
     * subtree is walked.
     */
    public static void applyTheme(View view, boolean recursive) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ThemeAware) {
                ((ThemeAware) child).onThemeChanged();
            } else if (child instanceof TextView) {
                ((TextView) child).setTextAppearance(child.getContext(),
                        isDarkMode() ? R.style.WorkspaceIconTitle_dark : R.style.WorkspaceIconTitle);
            } else if (recursive) {
                applyTheme(child, true);
            }
        }
    }

    /**
     * The unlock refresh waits while the desktop wallpaper is being replaced: the change restyles
     * the views when it arrives.
     */
    public static boolean shouldSkipUserPresentUpdate() {
        return sWallpaperChanging;
    }

    /**
     * The icon pack chosen in the picker (request 10) is stored and switched on; the launcher's
     * preference listener then applies it.
     */
    public static void onIconPackPicked(Context context, Intent data) {
        String packageName = data == null ? null : data.getStringExtra("icon_pack_packagename");
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        DefaultPrefManager.sInstance.putStringWithCommit("icon_pack_packagename", packageName);
        if (packageName.equals(context.getPackageName())) {
            IconPackManager.resetIconPackPref();
        } else {
            DefaultPrefManager.sInstance.putBooleanWithCommit("apply_icon_pack", true);
        }
    }

    /**
     * The authority of the lock-wallpaper provider the system names, or null.
     */
    public static String getLockWallpaperProvider(Context context) {
        try {
            return MiuiSettingsUtils.getStringFromSystem(context.getContentResolver(),
                    MiuiSettingsUtils.LOCK_WALLPAPER_PROVIDER_AUTHORITY);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isLockWallpaperProviderAvailable(Context context) {
        String provider = getLockWallpaperProvider(context);
        return !TextUtils.isEmpty(provider) && !NONE_PROVIDER.equals(provider)
                && ContentProviderUtils.isProviderExists(context, Uri.parse("content://" + provider));
    }

    public static long getLastUpdateTime(Context context) {
        return DefaultPrefManager.sInstance.getLong(PREF_LAST_UPDATE, 0L);
    }

    public static void setLastUpdateTime(Context context, long time) {
        DefaultPrefManager.sInstance.putLong(PREF_LAST_UPDATE, time);
    }

    public static int getUpdateIntervalMinutes(Context context) {
        return DefaultPrefManager.sInstance.getInt(PREF_UPDATE_INTERVAL, DEFAULT_UPDATE_INTERVAL_MINUTES);
    }

    /**
     * A provider other than the last one applied needs its pictures fetched again.
     */
    public static boolean isProviderUpdateNeeded() {
        return sContext != null && !TextUtils.equals(getLockWallpaperProvider(sContext),
                DefaultPrefManager.sInstance.getString(PREF_LAST_PROVIDER, null));
    }

    /**
     * Records the current provider and restarts its update interval, so its first picture is
     * fetched at once.
     */
    public static void updateProvider(Context context) {
        DefaultPrefManager.sInstance.putString(PREF_LAST_PROVIDER, getLockWallpaperProvider(context));
        setLastUpdateTime(context, 0L);
    }

    public final void addListener(ThemeAware listener) {
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final void unregister(ThemeAware listener) {
        this.listeners.remove(listener);
    }

    public final void notifyListeners() {
        for (ThemeAware listener : new ArrayList<>(this.listeners)) {
            listener.onThemeChanged();
        }
    }

    /**
     * Reads the wallpaper again and restyles every listener.
     */
    public final void onWallpaperChanged() {
        updateWallpaperState();
        notifyListeners();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if ("miui.intent.action.SET_DESKTOP_WALLPAPER".equals(intent.getAction())) {
            sWallpaperChanging = true;
            return;
        }
        if (Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())) {
            sWallpaperChanging = false;
        }
        onWallpaperChanged();

    }
}
