/*
 * Mutable text entry with a checked flag; text starts empty, not null.
 */
package com.miui.home.launcher.allapps.item;

public final class TextItem {
    public boolean checked;
    public String text = "";
}
