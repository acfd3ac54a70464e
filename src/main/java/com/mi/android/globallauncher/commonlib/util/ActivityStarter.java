/*
 * Starts an activity through the application context, always in a new task.
 */
package com.mi.android.globallauncher.commonlib.util;

import android.content.Context;
import android.content.Intent;

public final class ActivityStarter {
    public static void startActivityInNewTask(Context context, Intent intent) {
        // setFlags replaces, rather than adds to, any flags the caller already put on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context applicationContext = context.getApplicationContext();
        applicationContext.startActivity(intent);
    }
}
