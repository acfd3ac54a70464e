package com.miui.home.launcher.defaultguide;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Floats the set-default steps over the settings screen that was just opened. The popup is a
 * long toast, the one kind of window an app may show above another app's screen.
 */
final class GuidePopup {

    private GuidePopup() {
    }

    /**
     * Shows content at the bottom centre, bottomOffsetDp above the screen's lower edge.
     */
    static void show(Context context, View content, int bottomOffsetDp) {
        Toast toast = new Toast(context);
        toast.setView(content);
        toast.setDuration(Toast.LENGTH_LONG);
        int offset = (int) (bottomOffsetDp * context.getResources().getDisplayMetrics().density + 0.5f);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offset);
        toast.show();
    }
}
