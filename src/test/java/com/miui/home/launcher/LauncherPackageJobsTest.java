/*
 * Checks how the launcher follows package changes while it runs. An installed app shows in the
 * drawer, or in the first free home cell when the add-new-apps preference is on, and an
 * uninstalled app's icons leave both the page and the drawer. Dragging an icon to the uninstall
 * target removes the app, unless that app is a system app. Every test calls start first, which
 * sets the shared launcher and finger fields. Two tests mark the application's ApplicationInfo as
 * a system app so the drop bar uses its own uninstall dialog, and the @After method clears that
 * flag again.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.net.Uri;
import android.os.Looper;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.R;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Apps installed and uninstalled while the launcher runs, and uninstalled by dragging onto the uninstall target. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WallpaperShadow.class, LauncherAppsShadow.class, PackageManagerShadow.class}, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherPackageJobsTest {

    /** The launcher made a system app by a test stays one only for that test. */
    @After
    public void notASystemAppAgain() {
        // Clears only the FLAG_SYSTEM bit and leaves the other flags as they are. It runs after
        // every test, including those that never set it.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_SYSTEM;
    }

    @Test
    public void anAppInstalledWhileRunningGetsItsIcon() {
        start();
        assertFalse(drawer(launcher).contains("Notes"));

        DeviceApps.install(launcher, "com.example.notes", "com.example.notes.Main", "Notes");
        // Besides the install, the test sends the PACKAGE_ADDED broadcast with a package: data URI
        // naming the app.
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));

        // waitUntil polls, since the drawer's list changes only after the work the broadcast
        // starts.
        LauncherStart.waitUntil(() -> drawer(launcher).contains("Notes"));
    }

    @Test
    public void withTheAddNewAppsSwitchOnAnInstalledAppGetsAnIconInTheFirstFreeCell() {
        // A fresh process comes first, so the preference set below is in place before the launcher
        // starts.
        LauncherStart.newProcess();
        // Home-screen settings: "add new apps to the home screen".
        DefaultPrefManager.sInstance.setAddNewAppsToWorkSpaceSwitchOn(true);
        start();

        DeviceApps.install(launcher, "com.example.notes", "com.example.notes.Main", "Notes");
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));

        LauncherStart.waitUntil(() -> LauncherStart.titles(launcher.workspace.getCellLayoutAt(0)).contains("Notes"));
        ShortcutInfo notes = (ShortcutInfo) LauncherStart.icon(launcher.workspace.getCellLayoutAt(0), "Notes").getTag();
        // The first free cell on the first page is column 0 of row 1.
        assertEquals("0,1", notes.cellX + "," + notes.cellY);
    }

    @Test
    public void anUninstalledAppsIconsGo() {
        start();
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        assertTrue(LauncherStart.titles(page).contains("Gallery"));

        DeviceApps.uninstall(launcher, "com.android.gallery3d");

        LauncherStart.waitUntil(() -> !LauncherStart.titles(launcher.workspace.getCellLayoutAt(0)).contains("Gallery"));
        // An extra second lets the remaining icons finish moving before their order is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[Settings, Contacts, Tools]", LauncherStart.titles(launcher.workspace.getCellLayoutAt(0)).toString());
        assertFalse(drawer(launcher).contains("Gallery"));
    }

    @Test
    public void dragOntoUninstallTargetUninstallsTheApp() {
        // A MIUI ROM ships the launcher as a system app: the drop bar then uninstalls through its own dialog.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        start();
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        View gallery = LauncherStart.icon(page, "Gallery");
        ShortcutInfo info = (ShortcutInfo) gallery.getTag();

        finger.press(gallery);
        // The drag goes to cell (1,2) of the page first, and only then to the uninstall target.
        finger.moveTo(LauncherStart.cellCenter(page, 1, 2));
        finger.moveTo(Finger.center(launcher.dropTargetBar.getUninstallDropTarget()));
        finger.release();

        // The bar's dialog proxy must be active and list exactly the dropped icon before OK is
        // pressed.
        UninstallDialogProxy proxy = (UninstallDialogProxy) launcher.dropTargetBar.getUninstallDialogProxy();
        assertTrue(proxy.isActive());
        assertEquals("[Gallery]", LauncherStart.titles(proxy.dialog.iconContainer).toString());
        proxy.dialog.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The shadow package manager holds uninstall callbacks until this call, so the launcher
        // learns of the deletion only here. The idle after it lets the launcher react.
        shadowOf(launcher.getPackageManager()).doPendingUninstallCallbacks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(shadowOf(launcher.getPackageManager()).getDeletedPackages().contains("com.android.gallery3d"));
        assertFalse(LauncherStart.titles(page).contains("Gallery"));
        // The icon's database row is gone as well as its view.
        assertNull(LauncherStart.row(launcher, info.id));
    }

    @Test
    public void aSystemAppIsNotUninstalled() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        start();
        PackageInfo settingsPackage = launcher.getPackageManager().getPackageInfo("com.android.settings", 0);
        // Marks the Settings package itself as a system app, then installs that PackageInfo again
        // so the package manager returns the changed flags.
        settingsPackage.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(launcher.getPackageManager()).installPackage(settingsPackage);
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        View settings = LauncherStart.icon(page, "Settings");
        ShortcutInfo info = (ShortcutInfo) settings.getTag();

        finger.press(settings);
        finger.moveTo(LauncherStart.cellCenter(page, 1, 2));
        // The bar offers no uninstall for it; the finger lets go where the target would be.
        assertFalse(launcher.dropTargetBar.getUninstallDropTarget().isShown());
        finger.moveTo(Finger.center(launcher.dropTargetBar.getUninstallDropTarget()));
        finger.release();

        // Nothing was asked, deleted or moved. The icon stays on the page, and its row still reads
        // cell 0,0 on this page's screen in container -100.
        assertFalse(launcher.dropTargetBar.getUninstallDialogProxy().isActive());
        assertTrue(shadowOf(launcher.getPackageManager()).getDeletedPackages().isEmpty());
        assertSame(page, settings.getParent());
        assertEquals("0,0@" + page.getScreenId() + " in -100", LauncherStart.row(launcher, info.id));
    }

    // Titles of the apps in visibleApps of the drawer's alphabetical list, in that list's order.
    private static List<String> drawer(Launcher launcher) {
        List<String> titles = new ArrayList<>();
        // The apps the drawer lists.
        for (AppInfo app : launcher.allAppsContainer.getAlphabeticalAppsList().visibleApps) {
            titles.add(String.valueOf(app.getTitle(launcher)));
        }
        return titles;
    }

    private Launcher launcher;

    private Finger finger;

    // Starts the launcher and makes a Finger for it; every test needs this before using either
    // field.
    private void start() {
        launcher = LauncherStart.startLauncher();
        finger = new Finger(launcher);
    }

}
