package com.miui.home.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.miui.home.launcher.util.system.ToggleDrawables;
import com.miui.launcher.utils.ToggleManagerUtils;

/**
 * An entry of the widget list for a system toggle (type 4) or a settings shortcut (type 5); the
 * toggle id names it in ToggleManagerUtils.
 */
public class ToggleItem extends ItemInfo {
    public final int type;
    public final int toggleId;

    public ToggleItem(int type, int toggleId) {
        this.type = type;
        this.toggleId = toggleId;
        itemType = 11;
    }

    /** The toggle's image on the given background, or on the toggle background when it is null. */
    public Drawable getIcon(Context context, IconLoader iconLoader, Drawable background) {
        Drawable foreground = ToggleManagerUtils.getImageDrawable(toggleId, context);
        if (foreground == null) {
            foreground = iconLoader.defaultIcon;
        }
        return new ToggleDrawable(background != null ? background : ToggleDrawables.getToggleBackground(context), foreground);
    }

    public String getTitle(Context context) {
        return context.getString(ToggleManagerUtils.getName(toggleId));
    }
}
