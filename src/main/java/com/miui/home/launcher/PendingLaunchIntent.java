/*
 * Holds an Intent through SyncValueHolder. When run, it first does the holder's own run, then
 * starts the held intent for a result with request code 1003.
 */
package com.miui.home.launcher;

import android.content.Intent;

import com.miui.home.launcher.util.SyncValueHolder;

final class PendingLaunchIntent extends SyncValueHolder<Intent> {
    final Launcher launcher;

    PendingLaunchIntent(final Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        super.run();
        launcher.startActivityForResult(getValue(), 1003);
    }
}
