/*
 * Snapshots a view's visibility, alpha and translation, then resets the view to visible, opaque
 * and untranslated until restore puts the saved values back.
 */
package com.miui.home.launcher.util;

import android.view.View;

public final class ViewStateSaver implements ViewState {
    int savedVisibility;
    float savedAlpha;
    float savedTranslationX;
    float savedTranslationY;
    View view;

    public ViewStateSaver(View view) {
        this.view = view;
    }

    public final void saveAndHide() {
        this.savedVisibility = this.view.getVisibility();
        this.savedTranslationX = this.view.getTranslationX();
        this.savedTranslationY = this.view.getTranslationY();
        this.savedAlpha = this.view.getAlpha();
        // Although the method is named saveAndHide, the view is made visible here, with its
        // offsets and alpha reset to their defaults.
        this.view.setVisibility(View.VISIBLE);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        this.view.setAlpha(1.0f);
    }

    public final void restore() {
        // restore must follow saveAndHide; before any save the fields hold defaults, and an alpha
        // of 0 would leave the view transparent.
        this.view.setVisibility(this.savedVisibility);
        this.view.setAlpha(this.savedAlpha);
        this.view.setTranslationX(this.savedTranslationX);
        this.view.setTranslationY(this.savedTranslationY);
    }
}
