/*
 * Returns the app's external files directory, or null when the lookup throws.
 */
package com.miui.home.launcher.util;

import android.content.Context;

import java.io.File;

public final class ExternalFilesUtils {
    public static File getExternalFilesDir(Context context) {
        try {
            // The platform call can also return null by itself when shared storage is unavailable,
            // so callers must handle null either way.
            return context.getExternalFilesDir(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
