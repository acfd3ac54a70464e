/*
 * A single static broadcast receiver that switches debug logging and staging configuration in
 * response to four custom intent actions. register() installs it once on MiAdManager's context and
 * requires senders to hold DUMP. The debug actions flip three switches together: the SdkInternals
 * flag, Log2 debug output and DebugSwitch. The staging actions set the MediationConfigProxySdk
 * flag and then force an ad-config refresh on a TaskExecutor task.
 */
package com.xiaomi.debug;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.miui.zeus.core.debug.DebugSwitch;
import com.miui.zeus.log.Log2;
import com.xiaomi.ad.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.SdkInternals;
import com.xiaomi.miglobaladsdk.config.AdConfigManager;
import com.xiaomi.utils.TaskExecutor;

public final class DebugReceiver {

    private static final BroadcastReceiver debugReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, Intent intent) {
            // A null intent is ignored rather than treated as an unknown action.
            if (intent == null) {
                return;
            }

            // Every Throwable raised during handling is caught and discarded, so a failing switch
            // is neither logged nor rethrown out of onReceive.
            try {
                String action = intent.getAction();
                Log2.debug("Debugger", "action = " + action);
                if ("com.xiaomi.ad.intent.DEBUG_ON".equals(action)) {
                    SdkInternals.debugEnabled = true;
                    Log2.enableDebug();
                    DebugSwitch.getInstance().setEnabled(true);
                } else if ("com.xiaomi.ad.intent.DEBUG_OFF".equals(action)) {
                    SdkInternals.debugEnabled = false;
                    Log2.disableDebug();
                    DebugSwitch.getInstance().setEnabled(false);
                } else if ("com.xiaomi.ad.intent.STAGING_ON".equals(action)) {
                    // setStaging has no effect unless MediationConfigProxySdk.init has run, but
                    // the refresh below is still scheduled either way.
                    MediationConfigProxySdk.setStaging();
                    // Runs off the broadcast thread; the receiver's context is handed to
                    // AdConfigManager before refreshConfig(true) reloads the configuration.
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            AdConfigManager.getInstance().setContext(context);
                            AdConfigManager.getInstance().refreshConfig(true);
                        }
                    });
                } else if ("com.xiaomi.ad.intent.STAGING_OFF".equals(action)) {
                    MediationConfigProxySdk.setStagingOff();
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            AdConfigManager.getInstance().setContext(context);
                            AdConfigManager.getInstance().refreshConfig(true);
                        }
                    });
                } else {
                    Log.w("Debugger", "Unknown action: " + action);
                }
            } catch (Throwable ignored) {
            }
        }
    };

    private static volatile boolean registered;
    /**
     * Synchronized with the registered check so that concurrent or repeated calls register the
     * receiver only once.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;

        // The filter lists exactly the four actions onReceive handles, so its unknown-action
        // branch is reached only if other intents are delivered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.ad.intent.DEBUG_ON");
        filter.addAction("com.xiaomi.ad.intent.DEBUG_OFF");
        filter.addAction("com.xiaomi.ad.intent.STAGING_ON");
        filter.addAction("com.xiaomi.ad.intent.STAGING_OFF");
        // Only senders holding DUMP, such as the adb shell, may switch these modes.
        MiAdManager.getContext().registerReceiver(debugReceiver, filter, Manifest.permission.DUMP, null);

    }
}
