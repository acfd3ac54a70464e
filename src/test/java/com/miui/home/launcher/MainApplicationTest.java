/*
 * Checks what the manifest's application sets up when it starts. A first query of the screens
 * table must create the launcher provider and hand it to the delegate, remote config must be
 * initialized, and the game SDK's globals must hold the application and its package name. A second
 * test checks that the ad SDK's debug and staging broadcasts, sent by the application itself,
 * leave all of the SDK's debug and staging switches off.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mi.android.globallauncher.commonlib.config.RemoteConfig;
import com.mi.game.util.SdkGlobals;
import com.miui.zeus.columbus.common.GlobalHolder;
import com.miui.zeus.columbus.common.SdkConfig;
import com.xiaomi.miglobaladsdk.SdkInternals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The application named by the manifest starts the launcher's parts. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void startSetsTheDelegateProviderRemoteConfigAndGameSdkGoing() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // Querying creates the content provider, so the delegate holds it afterwards; the cursor
        // is closed at once.
        app.getContentResolver().query(LauncherFilePaths.Screens.CONTENT_URI, null, null, null, null).close();
        assertNotNull(MainApplication.getDelegate().launcherProvider);
        assertTrue(RemoteConfig.mInstance.isInitialized());
        assertEquals(app, SdkGlobals.getContext());
        assertEquals(app.getPackageName(), SdkGlobals.getAppId());
    }

    @Test
    public void theAdSdksDebugAndStagingSwitchesIgnoreSendersWithoutDump() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.xiaomi.ad.intent.DEBUG_ON"));
        app.sendBroadcast(new Intent("com.xiaomi.ad.intent.STAGING_ON"));
        // Both the main looper and the ad SDK's background looper are drained, so any handling the
        // broadcasts trigger has run before the switches are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Shadows.shadowOf(GlobalHolder.getBackgroundHandler().getLooper()).idle();
        assertFalse(SdkConfig.DEBUG);
        assertFalse(SdkConfig.USE_STAGING);
        assertFalse(SdkInternals.debugEnabled);
    }
}
