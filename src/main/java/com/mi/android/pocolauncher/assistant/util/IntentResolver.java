package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class IntentResolver {

    private IntentResolver() {
    }

    /**
     * True when some activity can handle the intent. A null intent gives false.
     */
    public static boolean canResolve(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
