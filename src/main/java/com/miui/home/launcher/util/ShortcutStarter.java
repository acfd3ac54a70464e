/*
 * Starts a pinned app shortcut through the launcher-apps service on API 25 and above.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Log;

public final class ShortcutStarter {
    /**
     * Below API 25 this does nothing, and on newer versions any failure is only logged, so callers
     * get no signal of whether the shortcut started.
     */
    public static void startShortcut(Context item, final String str, String str2, Rect rect, Bundle bundle, UserHandle userHandle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                ((LauncherApps) item.getSystemService("launcherapps")).startShortcut(str, str2, rect, bundle, userHandle);
            } catch (final Exception e) {
                Log.e("Launcher.Shortcut", "Failed to start shortcut", e);
            }
        }
    }
}
