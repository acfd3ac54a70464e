package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mi.android.globallauncher.commonlib.config.RemoteConfig;
import com.mi.game.util.SdkGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application named by the manifest starts the launcher's parts. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void startSetsTheDelegateProviderRemoteConfigAndGameSdkGoing() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        app.getContentResolver().query(LauncherFilePaths.Screens.CONTENT_URI, null, null, null, null).close();
        assertNotNull(MainApplication.getDelegate().launcherProvider);
        assertTrue(RemoteConfig.mInstance.isInitialized());
        assertEquals(app, SdkGlobals.getContext());
        assertEquals(app.getPackageName(), SdkGlobals.getAppId());
    }
}
