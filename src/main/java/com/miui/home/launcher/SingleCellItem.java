/*
 * Shortcut entry fixed to a one-by-one cell, keeping its own final item type.
 */
package com.miui.home.launcher;

public class SingleCellItem extends ShortcutInfo {
    public final int itemType;

    public SingleCellItem(int i) {
        this.containerType = 8;
        this.itemType = i;
        this.spanX = 0b1;
        this.spanY = 0b1;
    }
}
