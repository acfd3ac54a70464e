package com.mi.android.newsflow.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for WallpaperManager in tests: Robolectric 4.18.1's own shadow refers to an API 36
 * class and fails to load on SDK 35. Only what NewsFlowActivity calls is implemented.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    static final Drawable WALLPAPER = new ColorDrawable(Color.BLUE);
    static int forgotten;

    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        return Shadow.newInstanceOf(WallpaperManager.class);
    }

    @Implementation
    protected Drawable getDrawable() {
        return WALLPAPER;
    }

    @Implementation
    protected void forgetLoadedWallpaper() {
        forgotten++;
    }
}
