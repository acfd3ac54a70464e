package com.miui.home.launcher.icon;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Icon pack data. Drawable names are keyed by ComponentName.toString(); the bitmaps are
 * composition layers for components without their own drawable.
 */
public final class IconPack {
    public HashMap<String, String> iconNames;
    public List<Bitmap> backgrounds = new ArrayList();
    // size of the original icon relative to the background bitmap
    public Float scale;
    public Bitmap frontBitmap;
    public Bitmap maskBitmap;
    public String packageName;
    public Resources resources;
}
