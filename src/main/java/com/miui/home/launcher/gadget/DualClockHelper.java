/*
 * Decides whether the dual clock is enabled and deletes clock config files for the two gadget
 * sizes that are older than the last dual-clock toggle or clock change. setLastChangeTime stores
 * the toggle timestamp that removeStaleDualClockFiles reads back. isSupported returns false after
 * its device check. Because of that, isDualClockEnable is false, initialize skips the upgrade, and
 * no dual-clock theme file is copied after a deletion.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils3;

import java.io.File;

public final class DualClockHelper {
    /**
     * Size 6 pairs with the dual_clock_2x4 source file and 8 with dual_clock_3x4.
     */
    private static final int[] gadgetSizes = new int[]{6, 8};

    public static boolean isSupported() {
        LauncherUtils3.checkDeviceType();
        return false;
    }

    public static boolean isDualClockEnable() {
        MainApplication.getInstance();
        boolean enabled = isSupported();
        Log.d("Launcher.DualClock", "isDualClockEnable:" + enabled);
        return enabled;
    }

    /**
     * Returns true once any file is actually deleted; a failed delete leaves the file and does not
     * count.
     */
    public static boolean removeStaleDualClockFiles(Context context) {
        boolean useDualClock = isDualClockEnable();
        boolean removed = false;
        for (int size : gadgetSizes) {
            ConfigableGadget.Config gadget = new ConfigableGadget.Config(size);
            File[] files = new File(gadget.getConfigDir(context)).listFiles();
            // listFiles() returns null when the directory is missing or unreadable, and that size
            // is then skipped.
            if (files != null) {
                String clock_changed_time_key = "clock_changed_time_" + gadget.getName();
                // Both timestamps default to 0, so when none has been recorded no file counts as
                // older. With last_change_time 1000 and clock_changed_time 0, a file modified at
                // 500 is deleted.
                long clock_changed_time = Settings.System.getLong(context.getContentResolver(), clock_changed_time_key, 0);
                long last_change_time = DefaultPrefManager.sInstance.getLong("last_change_dual_clock_enable", 0);
                String prefix = gadget.getFilePrefix();
                for (File file : files) {
                    String name = file.getName();
                    long lastModified = file.lastModified();
                    // delete clock files older than the last dual clock switch or clock change
                    if ((lastModified < last_change_time || lastModified < clock_changed_time) && name.startsWith(prefix) && file.delete()) {
                        // Used only in the log line below.
                        boolean hasThemeFile = new File(gadget.getThemeFilePath()).exists();
                        File dualClockFile = size == 6 ? new File("/system/media/theme/.data/content/dual_clock_2x4/dual_clock.mrc") : size == 8 ? new File("/system/media/theme/.data/content/dual_clock_3x4/dual_clock.mrc") : null;
                        boolean hasDualClockFile = dualClockFile != null ? dualClockFile.exists() : false;
                        String themePath = gadget.getThemeFilePath();
                        // Short-circuiting means copyFile is called only when the dual clock is
                        // enabled and the source file exists.
                        boolean result = useDualClock && hasDualClockFile && LauncherUtils3.copyFile(dualClockFile.getAbsolutePath(), themePath, themePath);
                        Log.d("Launcher.DualClock", "shouldUseDualClock:" + useDualClock + ",hasThemeFile:" + hasThemeFile + ",hasDualClockFile:" + hasDualClockFile + ",result:" + result + ",gadget:" + size);
                        // Set whether or not the copy succeeded, because it reports the deletion.
                        removed = true;
                    }
                }
            }
        }
        return removed;
    }

    /**
     * Where dual clocks are supported, makes sure their config directories exist before the
     * stale-file check lists them.
     */
    public static void initialize() {
        if (isSupported()) {
            ConfigableGadget.Upgrader.upgrade(MainApplication.getInstance());
        }
    }

    /**
     * Stored under the key that removeStaleDualClockFiles compares file times against.
     */
    public static void setLastChangeTime(long lastChangeTime) {
        DefaultPrefManager.sInstance.putLong("last_change_dual_clock_enable", lastChangeTime);
    }

    static boolean hasDualClockTheme(File file) {
        // Reads the file through CellSpan and reports whether it defines a "dualClock" key.
        CellSpan cellSpan = new CellSpan(Uri.fromFile(file));
        return cellSpan.containsKey("dualClock");
    }
}
