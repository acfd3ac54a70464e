package com.miui.home.launcher.shortcutloader;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.miui.home.launcher.FolderHelper;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.shortcuts.ShortcutEntry;
import com.miui.home.launcher.util.ComponentKey;

/**
 * Reads the deep-shortcut ids of every app component (the enabled dynamic and manifest shortcuts
 * of each user) into the model's map, and hands a copy to the launcher for its long-press popups.
 */
public final class DeepShortcutMapLoader extends ShortcutLoader {
    @Override
    public void loadShortcuts(LauncherAppState app, FolderHelper controller) {
        controller.shortcutMap.clear();
        DeepShortcutManager manager = DeepShortcutManager.getInstance(app.context);
        for (UserHandle user : ((UserManager) app.context.getSystemService(Context.USER_SERVICE)).getUserProfiles()) {
            for (ShortcutEntry entry : manager.queryShortcuts(null, null, user)) {
                if (entry.info.isEnabled() && (entry.info.isDynamic() || entry.info.isDeclaredInManifest())) {
                    controller.shortcutMap.addToList(new ComponentKey(entry.info.getActivity(), entry.info.getUserHandle()),
                            entry.info.getId());
                }
            }
        }
        bindMultiMap(controller);
    }
}
