package com.miui.home.launcher.dialog;

/**
 * Holder of the dialog that asks before apps are unhidden. The launcher only closes it when it
 * is still showing; nothing in the tree creates one.
 */
public final class UnhideDialog {
    public CustomDialog dialog;
}
