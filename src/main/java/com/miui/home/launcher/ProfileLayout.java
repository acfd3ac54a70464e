package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

import com.miui.home.launcher.util.LauncherUtils3;

/**
 * The home screen's geometry for one orientation, from the grid profile and a screen size: the
 * size, the padding at its edges and the spacing between icon cells. Multi-window builds one for
 * the window's size and switches it to the compact spacing; scale is then its size against the
 * full screen's.
 */
public final class ProfileLayout {
    private static final float BASE_PADDING_DP = 16.0f;
    private static final float COMPACT_SPACING_DP = 8.0f;
    public final DeviceProfile gridConfig;
    public final boolean isLandscape;
    private final Point screenSize;
    /**
     * Edge padding of the pages, and the part of the long side the system bars take.
     */
    public final int basePadding;
    public final int insetPadding;
    /**
     * Extra padding in dp around the icons, from the grid profile.
     */
    public int extraPaddingDp;
    public int totalPadding;
    /**
     * Horizontal space between icons: the even share of the free width, or the fixed compact gap.
     */
    public final int compactSpacing;
    public int activeSpacing;
    public final PointF scale = new PointF(1.0f, 1.0f);

    public ProfileLayout(Context context, DeviceProfile gridConfig, Point smallestSize, Point largestSize,
            int width, int height, boolean isLandscape) {
        this.gridConfig = gridConfig;
        this.isLandscape = isLandscape;
        this.screenSize = new Point(width, height);
        this.basePadding = LauncherUtils3.dpToPx(context, BASE_PADDING_DP);
        this.insetPadding = Math.max(0, Math.max(width, height) - Math.max(largestSize.x, largestSize.y));
        this.extraPaddingDp = (int) gridConfig.iconPadding;
        this.totalPadding = this.basePadding + this.insetPadding + LauncherUtils3.dpToPx(context, this.extraPaddingDp);
        this.compactSpacing = LauncherUtils3.dpToPx(context, COMPACT_SPACING_DP);
        int columns = Math.max(1, gridConfig.numColumns);
        int freeWidth = width - 2 * this.basePadding - columns * gridConfig.iconBitmapSize;
        this.activeSpacing = columns > 1 ? Math.max(this.compactSpacing, freeWidth / (columns - 1)) : 0;
    }

    public Point getScreenSize() {
        return this.screenSize;
    }
}
