package com.miui.launcher.views;

/**
 * Button callbacks of a theme (MAML) element, so launcher code need not name MAML classes. Each
 * gets the element's name and returns whether it handled the event.
 */
public interface MamlButtonActionListener {
    boolean onButtonUp(String name);

    boolean onButtonDown(String name);

    boolean onButtonDoubleClick(String name);

    boolean onButtonLongClick(String name);
}
