/*
 * Shows a preference category whose row view is always inflated from the library's own category
 * layout, whatever layout any XML attribute gave.
 */
package com.mi.android.globallauncher.commonlib.ui.widget;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.globallauncher.commonlib.R;

/**
 * Preference category that uses the library's own category layout.
 */
public class LayoutPreferenceCategory extends PreferenceCategory {

    public LayoutPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LayoutPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LayoutPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Set on each view creation, just before the superclass inflates, so this layout replaces
        // any layout set earlier through attributes or setLayoutResource.
        setLayoutResource(R.layout.preference_category);
        return super.onCreateView(parent);
    }
}
