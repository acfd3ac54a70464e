package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mi.android.newsflow.activity.WallpaperShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Apps installed and uninstalled while the launcher runs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherPackageJobsTest {

    @Test
    public void anAppInstalledWhileRunningGetsItsIcon() {
        Launcher launcher = LauncherStart.startLauncher();
        assertFalse(drawer(launcher).contains("Notes"));

        DeviceApps.install(launcher, "com.example.notes", "com.example.notes.Main", "Notes");
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));

        LauncherStart.waitUntil(() -> drawer(launcher).contains("Notes"));
    }

    @Test
    public void anUninstalledAppsIconsGo() {
        Launcher launcher = LauncherStart.startLauncher();
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        assertTrue(LauncherStart.titles(page).contains("Gallery"));

        DeviceApps.uninstall(launcher, "com.android.gallery3d");

        LauncherStart.waitUntil(() -> !LauncherStart.titles(launcher.workspace.getCellLayoutAt(0)).contains("Gallery"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[Settings, Contacts, Tools]", LauncherStart.titles(launcher.workspace.getCellLayoutAt(0)).toString());
        assertFalse(drawer(launcher).contains("Gallery"));
    }

    private static List<String> drawer(Launcher launcher) {
        List<String> titles = new ArrayList<>();
        // The apps the drawer lists.
        for (AppInfo app : launcher.allAppsContainer.getAlphabeticalAppsList().visibleApps) {
            titles.add(String.valueOf(app.getTitle(launcher)));
        }
        return titles;
    }
}
