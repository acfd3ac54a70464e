/*
 * Holds the view a presenter reports to; release drops that reference.
 */
package com.miui.home.launcher.allapps.category;

public class BasePresenter<V extends CategoryMarker> {
    public V view;

    public void release() {
        this.view = null;
    }
}
