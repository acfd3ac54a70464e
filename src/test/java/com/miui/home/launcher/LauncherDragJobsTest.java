/*
 * Drives the launcher through a Finger helper that presses, moves and releases over views, and
 * then checks both the view tree and each item's stored row, read through LauncherStart.row. Every
 * test calls start() first, which makes a new launcher and a Finger bound to it; the finger stays
 * null until then. Each drag first passes over cell (1,2) of the first page before it reaches its
 * target. Folder contents are read from the open folder's grid, once more after a second start,
 * which shows that the order was stored and not only shown.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mi.android.newsflow.activity.WallpaperShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * Dragging home-screen icons with the finger: to an empty cell, onto the remove target, onto another icon, onto a
 * folder; and grouping the icons tapped in edit mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherDragJobsTest {
    /**
     * Replaced on each start(). Views taken before a restart still belong to the previous
     * launcher.
     */
    private Launcher launcher;

    @Test
    public void dragIconToEmptyCellMovesIt() {
        start();
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        View contacts = LauncherStart.icon(page, "Contacts");
        ShortcutInfo info = (ShortcutInfo) contacts.getTag();

        finger.press(contacts);
        // Cell (1,2) is free in the default layout, so the drop needs no rearranging.
        finger.moveTo(LauncherStart.cellCenter(page, 1, 2));
        finger.release();

        CellLayout.CellParams params = (CellLayout.CellParams) contacts.getLayoutParams();
        assertSame(page, contacts.getParent());
        assertEquals(View.VISIBLE, contacts.getVisibility());
        assertEquals(1, params.cellX);
        assertEquals(2, params.cellY);
        // The expected row has the form "cellX,cellY@screenId in container", so the move must also
        // reach the database, not only the layout params.
        assertEquals("1,2@" + page.getScreenId() + " in -100", LauncherStart.row(launcher, info.id));
    }

    @Test
    public void dragIconOntoRemoveTargetDeletesIt() {
        start();
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        View gallery = LauncherStart.icon(page, "Gallery");
        ShortcutInfo info = (ShortcutInfo) gallery.getTag();

        finger.press(gallery);
        finger.moveTo(LauncherStart.cellCenter(page, 1, 2));
        DeleteDropTarget remove = launcher.dropTargetBar.getDeleteDropTarget();
        // Asserted visible once the drag is underway and before the finger moves over it.
        assertTrue(remove.isShown());
        finger.moveTo(Finger.center(remove));
        finger.release();

        // A deleted icon has no parent, and row() gives null because its stored row is gone.
        assertNull(gallery.getParent());
        assertEquals("[Settings, Contacts, Tools]", LauncherStart.titles(page).toString());
        assertNull(LauncherStart.row(launcher, info.id));
    }

    @Test
    public void dropIconOnIconMakesFolder() {
        start();
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        View settings = LauncherStart.icon(page, "Settings");
        ShortcutInfo settingsInfo = (ShortcutInfo) settings.getTag();
        View gallery = LauncherStart.icon(page, "Gallery");
        ShortcutInfo galleryInfo = (ShortcutInfo) gallery.getTag();

        // Gallery is dropped onto Settings, which sits in cell (0,0).
        dragOnto(gallery, settings);

        assertNull(settings.getParent());
        // The new FolderIcon is expected as the page's last child, in the cell where Settings was.
        View folder = page.getChildAt(page.getChildCount() - 1);
        assertTrue(folder instanceof FolderIcon);
        FolderInfo info = ((FolderIcon) folder).getFolderInfo();
        assertEquals(0, info.cellX);
        assertEquals(0, info.cellY);
        assertEquals(2, info.items.size());
        assertTrue(info.items.contains(settingsInfo) && info.items.contains(galleryInfo));
        // The folder's own row sits at 0,0 in container -100, and each of its two items names the
        // folder's id as its container.
        assertEquals("0,0@" + page.getScreenId() + " in -100", LauncherStart.row(launcher, info.id));
        assertTrue(LauncherStart.row(launcher, settingsInfo.id).endsWith(" in " + info.id));
        assertTrue(LauncherStart.row(launcher, galleryInfo.id).endsWith(" in " + info.id));
    }

    @Test
    public void dropIconOnFolderPutsItIn() {
        start();
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        View settings = LauncherStart.icon(page, "Settings");
        ShortcutInfo settingsInfo = (ShortcutInfo) settings.getTag();
        FolderIcon tools = (FolderIcon) LauncherStart.icon(page, "Tools");

        // The drop bar covers part of the first row, so dragOnto lets go on the lower part of the
        // folder.
        dragOnto(settings, tools);

        assertNull(settings.getParent());
        assertTrue(LauncherStart.row(launcher, settingsInfo.id).endsWith(" in " + tools.getFolderInfo().id));
        // The open folder shows it last, as the folder's preview does, also after a new start.
        finger.tap(tools);
        // The folder's three apps keep their order, and Settings comes fourth.
        assertEquals("[Calculator, Clock, Calendar, Settings]", LauncherStart.titles(launcher.folderCling.getFolder().getContent()).toString());
        // start() replaces both launcher and finger, so the next lookup must use the new
        // launcher's page, and the order shown then can only come from storage.
        start();
        finger.tap(LauncherStart.icon(launcher.workspace.getCellLayoutAt(0), "Tools"));
        assertEquals("[Calculator, Clock, Calendar, Settings]", LauncherStart.titles(launcher.folderCling.getFolder().getContent()).toString());
    }

    @Test
    public void groupButtonMakesFolderOfTappedIcons() {
        start();
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        ShortcutInfo settings = (ShortcutInfo) LauncherStart.icon(page, "Settings").getTag();
        ShortcutInfo gallery = (ShortcutInfo) LauncherStart.icon(page, "Gallery").getTag();
        // The long press enters edit mode. There the taps below select icons, and the group target
        // folds the selected icons into a folder.
        finger.longPress(page);
        finger.tap(LauncherStart.icon(page, "Settings"));
        finger.tap(LauncherStart.icon(page, "Gallery"));
        GroupDropTarget group = launcher.dropTargetBar.getGroupDropTarget();
        finger.tap(group);

        // Settings and Gallery leave the page, and the new folder follows the remaining icons
        // under the title "Unnamed folder".
        assertEquals("[Contacts, Tools, Unnamed folder]", LauncherStart.titles(page).toString());
        FolderInfo info = ((FolderIcon) page.getChildAt(2)).getFolderInfo();
        // The items keep the order of the taps: Settings, then Gallery.
        assertEquals(Arrays.asList(settings, gallery), info.items);
        assertTrue(LauncherStart.row(launcher, info.id).endsWith(" in -100"));
        assertTrue(LauncherStart.row(launcher, settings.id).endsWith(" in " + info.id));
        assertTrue(LauncherStart.row(launcher, gallery.id).endsWith(" in " + info.id));
        // Once the group is made, the group target is hidden.
        assertFalse(group.isShown());
    }

    /**
     * Bound to the current launcher by start(); a Finger kept from before a restart would act on
     * the previous launcher.
     */
    private Finger finger;


    /**
     * Drags the icon over a free cell of the first page and lets go on the target. While dragging, the drop bar covers the top of the
     * first row: the finger lets go on the part of the target below it.
     */
    private void dragOnto(View icon, View target) {
        finger.press(icon);
        finger.moveTo(LauncherStart.cellCenter(launcher.workspace.getCellLayoutAt(0), 1, 2));
        // The y is the midpoint between the bottom of the drop bar's work zone and the target's
        // bottom. With bottoms at 300 and 500 the finger lets go at 400, inside the target and
        // below the bar.
        finger.moveTo(new int[]{Finger.center(target)[0], (LauncherStart.bottom(launcher.dropTargetBar.workzone) + LauncherStart.bottom(target)) / 2});
        finger.release();
    }

    private void start() {
        launcher = LauncherStart.startLauncher();
        finger = new Finger(launcher);
    }

}
