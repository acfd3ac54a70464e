package com.miui.home.launcher;

import android.content.Context;
import android.content.pm.ResolveInfo;

/**
 * An entry of the widget list for a legacy "create shortcut" activity, found through its
 * ResolveInfo; its title is the activity's label.
 */
public class ShortcutProviderItem extends ItemInfo {
    public final ResolveInfo resolveInfo;
    private CharSequence title;

    public ShortcutProviderItem(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
        itemType = 1;
    }

    public void setTitle(CharSequence title, Context context) {
        this.title = title != null ? title : resolveInfo.loadLabel(context.getPackageManager());
    }

    public CharSequence getTitle() {
        return title;
    }
}
