package com.miui.home.settings.customize;

import android.graphics.drawable.Drawable;

/**
 * One app of the icon layout preview: its icon and label.
 */
public class IconItem {
    public Drawable icon;
    public String label;
}
