package com.miui.home.launcher.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list of the settings screens (the category order list of "Manage groups"): a RecyclerView
 * the screens fill with their own adapter and layout manager.
 */
public class SettingListView extends RecyclerView {
    public SettingListView(Context context) {
        super(context);
    }

    public SettingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
