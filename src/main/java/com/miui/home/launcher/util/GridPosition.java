/*
 * Mutable holder for one grid cell's x and y coordinates.
 */
package com.miui.home.launcher.util;

public final class GridPosition {
    public int cellX;
    public int cellY;

    public GridPosition(int cellX, int cellY) {
        this.cellX = cellX;
        this.cellY = cellY;
    }
}
