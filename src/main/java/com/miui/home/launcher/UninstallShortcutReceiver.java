/*
 * Accepts any broadcast and only logs a warning; no shortcut is removed.
 */
package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.home.launcher.util.LauncherUtils3;

public class UninstallShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LauncherUtils3.isMiui();
        Log.w("UninstallShortcutRec", "we will not support 'com.miui.home.launcher.action.UNINSTALL_SHORTCUT' when none miui.");
    }
}
