/*
 * Passes each of the four standard preference constructors unchanged to CheckBoxPreference and
 * adds no state or behaviour, so a subclass can be inflated from XML or built in code.
 */
package com.mi.android.globallauncher.commonlib.ui.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * The check-box preference the settings screens build on; subclasses hook its click.
 */
public class MiuiCheckBoxPreference extends CheckBoxPreference {

    /**
     * CheckBoxPreference accepts a default style resource only from API 21 on.
     */
    public MiuiCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MiuiCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MiuiCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiuiCheckBoxPreference(Context context) {
        super(context);
    }
}
