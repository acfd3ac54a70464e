/*
 * Draws a two-layer launcher icon, with a background and a foreground centred inside the launcher
 * icon size. changeToggleInfo swaps only the foreground and redraws.
 */
package com.miui.home.launcher;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class ToggleDrawable extends LayerDrawable {
    private static final int BACKGROUND_LAYER_ID = 0;
    private static final int FOREGROUND_LAYER_ID = 1;

    public ToggleDrawable(Drawable background, Drawable foreground) {
        super(getArray(background, foreground));
        // Each layer id equals its index, so setDrawableByLayerId(1, …) always finds the
        // foreground.
        setId(BACKGROUND_LAYER_ID, BACKGROUND_LAYER_ID);
        setId(FOREGROUND_LAYER_ID, FOREGROUND_LAYER_ID);
        if (foreground != null) {
            // The inset is half the spare space on each side: an icon width of 144 and a
            // foreground width of 96 give 24 on the left and 24 on the right. A foreground wider
            // than the icon gives a negative inset.
            int foregroundInsetX = (LauncherConfig.getIconWidth() - foreground.getIntrinsicWidth()) / 2;
            int foregroundInsetY = (LauncherConfig.getIconHeight() - foreground.getIntrinsicHeight()) / 2;
            setLayerInset(FOREGROUND_LAYER_ID, foregroundInsetX, foregroundInsetY, foregroundInsetX, foregroundInsetY);
        }
    }

    private static Drawable[] getArray(Drawable background, Drawable foreground) {
        return new Drawable[]{background, foreground};
    }

    public void changeToggleInfo(Drawable drawable) {
        setDrawableByLayerId(FOREGROUND_LAYER_ID, drawable);
        // Without this the new foreground would not show until something else redraws the icon.
        invalidateSelf();
    }
}
