package com.miui.home.launcher.shortcuts;

import android.os.Build;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ShortcutInfo;

import com.miui.home.launcher.util.LauncherUtils3;

/**
 * A deep shortcut of an app as the platform describes it (android.content.pm.ShortcutInfo, handed
 * over as an Object by code that reaches it through reflection), with the intent that starts it.
 */
@TargetApi(Build.VERSION_CODES.N_MR1)
public final class ShortcutEntry {
    public final ShortcutInfo info;
    public final Intent intent;

    public ShortcutEntry(Object shortcutInfo) {
        this.info = (ShortcutInfo) shortcutInfo;
        this.intent = LauncherUtils3.createShortcutIntent(info);
    }
}
