package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.mi.android.newsflow.activity.WallpaperShadow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The icons tapped in edit mode (selected): the drop bar's Remove and Uninstall take them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WallpaperShadow.class, LauncherAppsShadow.class}, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherSelectionJobsTest {
    private Launcher launcher;
    private Finger finger;
    private CellLayout page;
    private ShortcutInfo settings;
    private ShortcutInfo contacts;

    @Test
    public void removeTakesTheSelectedIconsAway() {
        start();
        select("Settings", "Contacts");
        finger.tap(launcher.dropTargetBar.getDeleteDropTarget());

        assertEquals("[Gallery, Tools]", LauncherStart.titles(page).toString());
        assertNull(LauncherStart.row(launcher, settings.id));
        assertNull(LauncherStart.row(launcher, contacts.id));
    }

    @Test
    public void uninstallOffersTheSelectedApps() {
        // A MIUI ROM ships the launcher as a system app: the drop bar then uninstalls through its own dialog.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        start();
        select("Contacts", "Gallery");
        finger.tap(launcher.dropTargetBar.getUninstallDropTarget());

        UninstallDialogProxy proxy = (UninstallDialogProxy) launcher.dropTargetBar.getUninstallDialogProxy();
        assertTrue(proxy.isActive());
        assertEquals("[Contacts, Gallery]", LauncherStart.titles(proxy.dialog.iconContainer).toString());
    }

    /** The launcher made a system app by a test stays one only for that test. */
    @After
    public void notASystemAppAgain() {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_SYSTEM;
    }

    /** Long press on the page (edit mode), then a tap on each icon. */
    private void select(String... titles) {
        finger.longPress(page);
        for (String title : titles) {
            finger.tap(LauncherStart.icon(page, title));
        }
    }

    private void start() {
        launcher = LauncherStart.startLauncher();
        finger = new Finger(launcher);
        page = launcher.workspace.getCellLayoutAt(0);
        settings = (ShortcutInfo) LauncherStart.icon(page, "Settings").getTag();
        contacts = (ShortcutInfo) LauncherStart.icon(page, "Contacts").getTag();
    }
}
