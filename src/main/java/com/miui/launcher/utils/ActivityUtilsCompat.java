package com.miui.launcher.utils;

import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;

public class ActivityUtilsCompat {

    /**
     * Implemented by the home screen for the host's app-to-home transition: the host asks for the
     * icon an app shrinks into and reports when the animation starts and ends.
     */
    public interface AppTransAnimCallback {
        void notifyMiuiAnimationStart();

        void notifyMiuiAnimationEnd();

        /**
         * The icon bitmap of packageName for the user id, with its on-screen bounds written to
         * rect, or null when no icon is showing.
         */
        Bitmap getShowingItem(String packageName, int userId, Rect rect);
    }

    /**
     * Stops the host's thumbnail transition into the home screen. Plain Android runs no such
     * transition, so there is nothing to stop.
     */
    public static void cancelMiuiThumbnailAnimation() {
    }

    /**
     * Options that start an activity with the given enter and exit animations (0 for none). The
     * handler would carry an animation-started callback; none is asked for here.
     */
    public static ActivityOptions makeCustomAnimation(Context context, int enterResId, int exitResId, Handler handler) {
        return ActivityOptions.makeCustomAnimation(context, enterResId, exitResId);
    }
}
