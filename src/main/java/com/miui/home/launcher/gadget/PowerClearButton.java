package com.miui.home.launcher.gadget;

import android.content.Context;

/**
 * The clean button in its plain form: ClearButton gives this kind a fixed background in place of
 * the rocket animation.
 */
public class PowerClearButton extends ClearButton {
    public PowerClearButton(Context context) {
        super(context);
    }
}
