/*
 * Holds runnables until the activity is resumed, then posts them all to a handler in list order
 * and empties the list.
 */
package com.miui.home.launcher.util;

import android.app.Activity;
import android.os.Handler;

import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ResumeRunnableQueue {
    public List<Runnable> pendingRunnables = new ArrayList<>();

    public final void runPendingWhenResumed(Activity activity, Handler handler) {
        // A null handler or an activity that is not resumed leaves the list untouched for a later
        // call.
        if (null == handler) {
            return;
        }
        if (!LauncherUtils.isResumed(activity)) {
            return;
        }
        Iterator<Runnable> it = pendingRunnables.iterator();
        while (it.hasNext()) {
            handler.post(it.next());
        }
        pendingRunnables.clear();
    }
}
