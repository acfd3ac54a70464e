package com.miui.home.launcher.allapps.throttle;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

/**
 * Process-wide state of the drawer scroll bar haptics: whether a tick is played when the fast
 * scroll letter changes. Starts from the stored setting; the drawer settings update it live.
 */
public final class AllAppsScrollController {
    private static volatile AllAppsScrollController instance;

    public boolean vibratorEnabled = DefaultPrefManager.sInstance.isScrollbarVibratorEnable();

    public static AllAppsScrollController getInstance() {
        if (instance == null) {
            synchronized (AllAppsScrollController.class) {
                if (instance == null) {
                    instance = new AllAppsScrollController();
                }
            }
        }
        return instance;
    }
}
