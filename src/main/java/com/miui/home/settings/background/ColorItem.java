/*
 * Plain record for one night-mode option: title string, card drawable and mode value.
 */
package com.miui.home.settings.background;

public final class ColorItem {
    int titleResId;
    int backgroundResId;
    int uiMode;
}
