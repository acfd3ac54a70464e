/*
 * Turns a secondary click into a long click, returning true only if the view is long-clickable and
 * handled it.
 */
package com.miui.home.launcher;

import android.view.View;

public final class ViewLongClickHandler implements SecondaryClickDetector.SecondaryClickCallback {
    private View view;

    public ViewLongClickHandler(View view) {
        this.view = view;
    }

    @Override
    public final boolean onSecondaryClick() {
        return this.view.isLongClickable() && this.view.performLongClick();
    }
}
