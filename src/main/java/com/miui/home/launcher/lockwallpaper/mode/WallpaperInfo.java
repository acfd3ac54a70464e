package com.miui.home.launcher.lockwallpaper.mode;

/**
 * One lock-screen wallpaper as the wallpaper providers describe it in their JSON (read and
 * written with Gson).
 */
public class WallpaperInfo {
    public String wallpaperUri;
}
