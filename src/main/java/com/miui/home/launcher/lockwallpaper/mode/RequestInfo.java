package com.miui.home.launcher.lockwallpaper.mode;

import java.util.List;

/**
 * The JSON request sent to a lock-wallpaper provider (with Gson). mode 1 asks for the next
 * wallpaper, mode 2 for the preview data of the current one.
 */
public class RequestInfo {
    public int mode;
    public WallpaperInfo currentWallpaperInfo;
    public boolean needLast;
    public List<WallpaperInfo> wallpaperInfos;
}
