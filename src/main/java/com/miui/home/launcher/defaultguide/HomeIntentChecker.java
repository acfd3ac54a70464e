package com.miui.home.launcher.defaultguide;

import android.content.Intent;

/**
 * Tells which screen a set-default intent opens, so the presenter can pick the matching steps.
 */
final class HomeIntentChecker {

    private HomeIntentChecker() {
    }

    /**
     * True for the system's home-app settings screen (the HOME_SETTINGS action, with or without a
     * vendor component), where the user first enters the home screen entry and then picks the app.
     */
    static boolean isHomeResolver(Intent intent) {
        return intent != null && "android.settings.HOME_SETTINGS".equals(intent.getAction());
    }
}
