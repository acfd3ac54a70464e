package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The launcher's system broadcast receiver (secret code, screen and user events, region, shortcut
 * updates, lock wallpaper requests...). Each broadcast is handed to a BroadcastHandler posted on
 * the launcher's handler, so onReceive returns at once.
 */
final class LauncherReceiver extends BroadcastReceiver {
    final Launcher launcher;

    LauncherReceiver(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            this.launcher.handler.post(new BroadcastHandler(this, intent));
        }
    }
}
