/*
 * Plain holder for a shortcut's view, label TextView, icon and text; the two-argument constructor
 * sets only view and textView, leaving icon and text null.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public final class ShortcutViewHolder {
    public View view;
    public Drawable icon;
    public String text;
    public TextView textView;

    public ShortcutViewHolder() {
    }

    public ShortcutViewHolder(View v, TextView tv) {
        view = v;
        textView = tv;
    }
}
