/*
 * Builds a gadget description from the clear-button label and the rocket preview drawable, and
 * hands back the superclass icon after a device-type check.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils3;

public final class ClearButtonGadget extends CellSpan {
    public ClearButtonGadget(int itemType) {
        super(itemType, 1, 1, R.string.gadget_clear_button_label, R.drawable.rocket_preview_icon, R.drawable.rocket_preview_icon, 0);
    }
    
    @Override
    public final Drawable getIcon(Context context) {
        Drawable icon = super.getIcon(context);
        
        // The check's result is not used, so the icon returned is the one from the superclass.
        LauncherUtils3.checkDeviceType();
        return icon;
    }
}
