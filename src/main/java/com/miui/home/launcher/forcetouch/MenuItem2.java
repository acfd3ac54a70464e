package com.miui.home.launcher.forcetouch;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One row of the force-touch menu: what it shows, and the intent it fires as an activity, a
 * broadcast or a service (intentType "activity", "broadcast" or "service").
 */
public class MenuItem2 {
    public Drawable icon;
    public CharSequence title;
    public CharSequence desc;
    public Intent intent;
    public String intentType;
}
