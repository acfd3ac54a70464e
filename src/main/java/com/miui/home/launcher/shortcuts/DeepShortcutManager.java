package com.miui.home.launcher.shortcuts;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.os.UserHandle;
import android.util.Log;

import com.miui.home.launcher.ItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asks the platform for the deep shortcuts of apps. That works from Android 7.1 on, and only while
 * this launcher is the default home app, which holds the shortcut host permission.
 */
@TargetApi(Build.VERSION_CODES.N_MR1)
public final class DeepShortcutManager {
    private static final int FLAG_GET_ALL = LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
            | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED;
    private static DeepShortcutManager instance;
    private final LauncherApps launcherApps;

    private DeepShortcutManager(Context context) {
        launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static synchronized DeepShortcutManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeepShortcutManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Apps (item type 0) that are not disabled can have deep shortcuts.
     */
    public static boolean supportsShortcuts(ItemInfo info) {
        return info.itemType == 0 && info instanceof com.miui.home.launcher.ShortcutInfo
                && !((com.miui.home.launcher.ShortcutInfo) info).isDisabled();
    }

    public boolean isSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        }
        try {
            return launcherApps.hasShortcutHostPermission();
        } catch (SecurityException | IllegalStateException e) {
            return false;
        }
    }

    /**
     * The shortcuts with the given ids of the app activity activity; all of its shortcuts when ids
     * is null.
     */
    public List<ShortcutEntry> queryShortcuts(ComponentName activity, List<String> ids, UserHandle user) {
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery().setQueryFlags(FLAG_GET_ALL);
        if (activity != null) {
            query.setPackage(activity.getPackageName());
            query.setActivity(activity);
            query.setShortcutIds(ids);
        }
        return query(query, user);
    }

    /**
     * All shortcuts of user that are pinned to the home screen.
     */
    public List<ShortcutEntry> getShortcutsForUser(UserHandle user) {
        return query(new LauncherApps.ShortcutQuery().setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED), user);
    }

    private List<ShortcutEntry> query(LauncherApps.ShortcutQuery query, UserHandle user) {
        if (!isSupported()) {
            return new ArrayList<>();
        }
        List<ShortcutInfo> shortcuts;
        try {
            shortcuts = launcherApps.getShortcuts(query, user);
        } catch (SecurityException | IllegalStateException e) {
            Log.e("DeepShortcutManager", "failed to query shortcuts", e);
            shortcuts = null;
        }
        List<ShortcutEntry> entries = new ArrayList<>();
        for (ShortcutInfo shortcut : shortcuts == null ? Collections.<ShortcutInfo>emptyList() : shortcuts) {
            entries.add(new ShortcutEntry(shortcut));
        }
        return entries;
    }
}
