package com.miui.home.launcher.dialog;

/**
 * The launcher keeps a field of this type but calls no member of it.
 */
public final class DialogHelper {
}
