/*
 * Converts density-independent units to pixels and reads screen and navigation bar sizes; the
 * screen sizes come from system resources, so they need no Context.
 */
package com.mi.android.globallauncher.commonlib.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

public final class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        // A permanent menu key is taken to mean there is no navigation bar, so the height is 0.
        if (!hasMenuKey) {
            Resources res = context.getResources();
            int rid = res.getIdentifier("navigation_bar_height", "dimen", "android");
            return res.getDimensionPixelSize(rid);
        } else {
            return 0;
        }
    }
}
