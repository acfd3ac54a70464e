package com.miui.home.launcher.lockwallpaper.mode;

import java.util.List;

/**
 * A lock-wallpaper provider's JSON answer (read with Gson): the wallpapers, and the flattened
 * components of the preview and dialog screens.
 */
public class ResultInfo {
    public String previewComponent;
    public String dialogComponent;
    public List<WallpaperInfo> wallpaperInfos;
}
