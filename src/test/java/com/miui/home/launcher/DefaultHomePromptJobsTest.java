package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;


import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.settings.HomeSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/** The daily prompt to make this launcher the default home app again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultHomePromptJobsTest {

    @Test
    public void choosingTheDefaultHomeInSettingsOpensTheSystemsHomeSettings() {
        Launcher launcher = LauncherStart.startLauncher();
        ComponentName other = new ComponentName("com.example.otherhome", "com.example.otherhome.Home");
        DeviceApps.install(launcher, other.getPackageName(), other.getClassName(), "Other home");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        home.setPriority(100);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(other, home);

        HomeSettingsActivity settings = HomeSettingsJobsTest.openSettingsFromDrawer(launcher);
        while (shadowOf(launcher).getNextStartedActivity() != null) { }
        HomeSettingsJobsTest.tapPreference(settings, "setting_default");
        LauncherStart.waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals("android.settings.HOME_SETTINGS", shadowOf(launcher).getNextStartedActivity().getAction());
    }
}
