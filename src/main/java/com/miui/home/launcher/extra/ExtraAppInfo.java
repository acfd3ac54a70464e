package com.miui.home.launcher.extra;

import com.miui.home.launcher.AppInfo;

/**
 * An extra entry of the drawer list that is not an installed app; it is listed only while
 * visible.
 */
public class ExtraAppInfo extends AppInfo {
    public boolean visible;
}
