/*
 * Drives the launcher through the two ways it sends the user to the system's home-app settings
 * once another home app is the default. The first test backdates the stored time of the daily
 * check by 25 hours. It then pauses and resumes the launcher so the check runs, waits for the
 * prompt dialog and confirms it. The second test opens the launcher's settings from the drawer and
 * taps the default-home row. Each test empties the launcher's record of started activities before
 * the action it checks, so the next start read is the one that action caused.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.settings.HomeSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The daily prompt to make this launcher the default home app again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultHomePromptJobsTest {

    @Test
    public void aDayAfterAnotherHomeAppTookOverResumingAsksAndConfirmingOpensHomeSettings() {
        Launcher launcher = LauncherStart.startLauncher();
        // The user installs another home app and it becomes the default home.
        DeviceApps.installOtherHome(launcher);

        // A day later the launcher comes back to the front (its first resume noted the time of the daily check).
        DefaultPrefManager.sInstance.setDailySettingDefaultTime(System.currentTimeMillis() - Duration.ofHours(25).toMillis());
        // The instrumentation calls the lifecycle methods directly, so the launcher goes through a
        // real pause and resume without another activity coming to the front.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Kept so the wait below can tell a dialog shown by this resume from one already shown at
        // startup.
        Dialog before = ShadowDialog.getLatestDialog();
        system.callActivityOnPause(launcher);
        system.callActivityOnResume(launcher);
        // Both conditions must hold: a different dialog object from the one noted before, and one
        // that is on screen.
        LauncherStart.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // (What the resume itself asked for, such as permissions, is set aside.)
        while (shadowOf(launcher).getNextStartedActivity() != null) { }

        prompt.findViewById(R.id.btn_ok).performClick();
        // peek leaves the intent in the queue, so the next line still reads the same start.
        LauncherStart.waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("android.settings.HOME_SETTINGS", started.getAction());
        assertTrue(!prompt.isShowing());
    }

    @Test
    public void choosingTheDefaultHomeInSettingsOpensTheSystemsHomeSettings() {
        Launcher launcher = LauncherStart.startLauncher();
        DeviceApps.installOtherHome(launcher);

        HomeSettingsActivity settings = HomeSettingsJobsTest.openSettingsFromDrawer(launcher);
        // Opening the settings recorded a start of its own; emptying the queue here makes the next
        // start the one the preference tap causes.
        while (shadowOf(launcher).getNextStartedActivity() != null) { }
        HomeSettingsJobsTest.tapPreference(settings, "setting_default");
        LauncherStart.waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals("android.settings.HOME_SETTINGS", shadowOf(launcher).getNextStartedActivity().getAction());
    }
}
