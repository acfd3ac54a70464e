/*
 * Returns the toggle background after making sure LauncherUtils3 is initialized. The drawable is
 * cast to BitmapDrawable, so toggle_bg must resolve to a bitmap, or the cast throws
 * ClassCastException.
 */
package com.miui.home.launcher.util.system;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils3;

import java.util.ArrayList;
import java.util.List;

public final class ToggleDrawables {
    private static List<Integer> types = new ArrayList();

    static {
        types.add(Integer.valueOf(10));
        types.add(Integer.valueOf(15));
        types.add(Integer.valueOf(11));
        types.add(Integer.valueOf(1));
        types.add(Integer.valueOf(9));
    }

    public static BitmapDrawable getToggleBackground(Context context) {
        LauncherUtils3.ensureInitialized();
        return (BitmapDrawable) context.getResources().getDrawable(R.drawable.toggle_bg);
    }
}
