package com.miui.home.launcher.personalbridge;

import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.interfaces.ShortcutsMode;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.MultiHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The launcher's app shortcuts as the personal assistant sees them: for each package, the deep
 * shortcut ids its activities offer (ShortcutsMode), rebuilt from the launcher's deep-shortcut
 * map whenever that changes.
 */
public final class ShortcutParse {
    public static final ShortcutParse sInstance = new ShortcutParse();
    private final HashMap<String, ShortcutsMode> shortcutsModes = new HashMap<>();

    private ShortcutParse() {
    }

    /**
     * Rebuilds the entries of packageName from map, or of every package when packageName is
     * empty.
     */
    public synchronized void updateAllShortcutsMode(MultiHashMap<ComponentKey, String> map, String packageName) {
        boolean all = TextUtils.isEmpty(packageName);
        if (all) {
            this.shortcutsModes.clear();
        } else {
            this.shortcutsModes.remove(packageName);
        }
        for (Map.Entry<ComponentKey, ArrayList<String>> entry : map.entrySet()) {
            ComponentKey key = entry.getKey();
            String pkg = key.componentName.getPackageName();
            if (!all && !pkg.equals(packageName)) {
                continue;
            }
            ShortcutsMode mode = this.shortcutsModes.get(pkg);
            if (mode == null) {
                mode = new ShortcutsMode();
                mode.packageName = pkg;
                mode.shortcutInfos = new ArrayList<>();
                this.shortcutsModes.put(pkg, mode);
            }
            for (String id : entry.getValue()) {
                ShortcutsMode.AppShortcutInfo info = new ShortcutsMode.AppShortcutInfo();
                info.id = id;
                info.componentName = key.componentName;
                info.userHandle = key.user;
                mode.shortcutInfos.add(info);
            }
        }
    }
}
