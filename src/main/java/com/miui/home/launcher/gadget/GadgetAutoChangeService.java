package com.miui.home.launcher.gadget;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Brings the theme-file gadgets (the dual clocks) in step with the dual-clock switch after the
 * workspace has loaded: their stale files are dropped off the main thread.
 */
public class GadgetAutoChangeService extends IntentService {
    public GadgetAutoChangeService() {
        super("GadgetAutoChangeService");
    }

    public static void startIfNeeded(Context context) {
        if (DualClockHelper.isSupported()) {
            context.startService(new Intent(context, GadgetAutoChangeService.class));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DualClockHelper.removeStaleDualClockFiles(this);
    }
}
