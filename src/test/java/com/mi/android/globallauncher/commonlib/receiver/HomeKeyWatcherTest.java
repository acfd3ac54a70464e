/*
 * A Robolectric test that registers a HomeKeyWatcher with a counting callback, sends
 * system-dialog-close broadcasts with various reasons, and counts which ones reach the callback,
 * both before and after unregistering.
 */
package com.mi.android.globallauncher.commonlib.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyWatcherTest {
    private int presses;

    /**
     * A null reason sends the broadcast with no reason extra at all.
     */
    private void send(Context context, String reason) {
        Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (reason != null) {
            intent.putExtra("reason", reason);
        }
        context.sendBroadcast(intent);
        // Robolectric queues the broadcast on the main looper, so idling it here is what delivers
        // it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void reportsHomeRecentsLockAndAssistButNoOtherReason() {
        Context context = RuntimeEnvironment.getApplication();
        HomeKeyWatcher watcher = new HomeKeyWatcher(() -> presses++);
        watcher.register(context);
        send(context, "homekey");
        send(context, "recentapps");
        send(context, "lock");
        send(context, "assist");
        assertEquals(4, presses);
        // Neither this reason nor a missing extra moves the count.
        send(context, "globalactions");
        send(context, null);
        assertEquals(4, presses);
        watcher.unregister(context);
        // After unregister, even a home key press leaves the count at 4.
        send(context, "homekey");
        assertEquals(4, presses);
    }
}
