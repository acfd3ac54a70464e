package com.miui.home.launcher.allapps.hideapps;

import android.os.Bundle;

/**
 * A full-screen hidden-apps page (set password, unlock) shown by HideAppsViewPlaceHolder, which
 * hands it the extras it was opened with.
 */
public interface HideAppsPageCallback extends HideAppsPage {
    void applyExtras(Bundle extras);
}
