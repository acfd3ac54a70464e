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

import java.util.Arrays;
import java.util.HashSet;

/**
 * The icons tapped in edit mode (selected): the drop bar's Remove and Uninstall take them, and a drag of one of them
 * takes them all, onto an icon or to an empty cell.
 */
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

    @Test
    public void selectedIconsDraggedOntoAnIconMakeOneFolder() {
        start();
        ShortcutInfo gallery = (ShortcutInfo) LauncherStart.icon(page, "Gallery").getTag();
        select("Settings", "Contacts");
        dragSelectionTo(Finger.center(LauncherStart.icon(page, "Gallery")));

        assertEquals("[Tools, Unnamed folder]", LauncherStart.titles(page).toString());
        FolderInfo info = ((FolderIcon) page.getChildAt(1)).getFolderInfo();
        assertEquals("2,0", info.cellX + "," + info.cellY);
        assertEquals(new HashSet<>(Arrays.asList(gallery, settings, contacts)), new HashSet<>(info.items));
        assertTrue(LauncherStart.row(launcher, settings.id).endsWith(" in " + info.id));
        assertTrue(LauncherStart.row(launcher, contacts.id).endsWith(" in " + info.id));
    }

    @Test
    public void selectedIconsDroppedOnAnEmptyCellLandThereAndNextToIt() {
        start();
        select("Settings", "Contacts");
        dragSelectionTo(LauncherStart.cellCenter(page, 1, 3));

        assertEquals("[Gallery, Tools, Settings, Contacts]", LauncherStart.titles(page).toString());
        assertEquals("1,3@" + page.getScreenId() + " in -100", LauncherStart.row(launcher, settings.id));
        assertEquals("1,4@" + page.getScreenId() + " in -100", LauncherStart.row(launcher, contacts.id));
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

    /** The finger takes the selected Settings, and the other selected icons with it, and lets go at the point. */
    private void dragSelectionTo(int[] to) {
        finger.press(LauncherStart.icon(page, "Settings"));
        finger.moveTo(LauncherStart.cellCenter(page, 1, 2));
        finger.moveTo(to);
        finger.release();
    }

    private void start() {
        launcher = LauncherStart.startLauncher();
        finger = new Finger(launcher);
        page = launcher.workspace.getCellLayoutAt(0);
        settings = (ShortcutInfo) LauncherStart.icon(page, "Settings").getTag();
        contacts = (ShortcutInfo) LauncherStart.icon(page, "Contacts").getTag();
    }
}
