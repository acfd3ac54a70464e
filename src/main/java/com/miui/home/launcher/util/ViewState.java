/*
 * Contract for saving a view's state, resetting the view, and restoring the saved state later.
 */
package com.miui.home.launcher.util;

public interface ViewState {
    void restore();

    void saveAndHide();
}
