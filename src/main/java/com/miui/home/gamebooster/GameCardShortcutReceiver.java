/*
 * Receives a broadcast and does nothing with it, as onReceive has an empty body.
 */
package com.miui.home.gamebooster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GameCardShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
