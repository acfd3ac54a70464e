/*
 * Reports through one query whether the current wallpaper counts as light.
 */
package com.mi.android.pocolauncher.assistant.wallpaper;

public interface WallpaperProvider {
    boolean isLightWallPaper();
}
