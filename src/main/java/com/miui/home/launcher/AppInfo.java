package com.miui.home.launcher;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import com.miui.home.launcher.allapps.item.TextItem;
import com.miui.home.launcher.util.CheckStateHolder;
import com.miui.home.launcher.util.IdeographUtils;
import com.miui.home.launcher.util.LauncherUtils3;

import java.util.HashSet;

public class AppInfo extends ShortcutInfo {
    public boolean isChineseTitle;
    /** Whether the app is ticked in a picker (apps to hide, apps to pick in search). */
    public final CheckStateHolder checkState = new CheckStateHolder();
    /** The launch count the drawer shows for a predicted app; null when none. */
    public String frequentCountText;
    public TextItem titleIndex;
    /**
     * A set, so adding the same icon twice still binds it once per update.
     */
    private HashSet<ShortcutIcon> shortcutIcons = new HashSet<>(3);

    public AppInfo() {
        this.itemType = 0;
    }

    public AppInfo(Context context, LauncherActivityInfo info, UserHandle user) {
        super(info, user);
        // titleIndex stays null when the label or its spelling is empty.
        parseTitleIndex(getLabel(context));
    }

    public final ShortcutInfo copy() {
        // The copy is a plain ShortcutInfo; titleIndex, isChineseTitle and registered icons are not
        // carried over.
        return new ShortcutInfo(this);
    }

    // Builds the lowercase initials of the spelled-out title for index search
    private void parseTitleIndex(CharSequence s) {
        if (!TextUtils.isEmpty(s)) {
            String spelling = LauncherUtils3.toSpelling(s);
            if (!TextUtils.isEmpty(spelling)) {
                String[] split = spelling.split(" ");
                this.titleIndex = new TextItem();
                StringBuffer stringBuffer = new StringBuffer();
                // Empty tokens from repeated spaces are skipped; e.g. spelling "Wei  Xin" gives
                // "wx".
                for (String str : split) {
                    if (!TextUtils.isEmpty(str)) {
                        stringBuffer.append(str.charAt(0));
                    }
                }
                this.titleIndex.text = stringBuffer.toString().toLowerCase();
                this.titleIndex.checked = IdeographUtils.containsIdeograph(s.toString());
            }
        }
    }

    public final void setChecked(boolean checked) {
        this.checkState.setChecked(checked);
    }

    public final void toggleChecked() {
        this.checkState.setChecked(!this.checkState.checked);
    }

    public final void addShortcutIcon(ShortcutIcon shortcutIcon) {
        this.shortcutIcons.add(shortcutIcon);
    }

    public final void removeShortcutIcon(ShortcutIcon shortcutIcon) {
        this.shortcutIcons.remove(shortcutIcon);
    }

    public final void updateShortcutIcons() {
        for (ShortcutIcon icon : this.shortcutIcons) {
            // Every registered icon is rebound, so discarded icons must be removed first.
            icon.updateInfo(MainApplication.getLauncher(), this);
        }
    }

    @Override
    public String toString() {
        return "AppInfo(title=" + getTitle((Context) null) + ",itemtype= " + this.itemType + ")";
    }
}
