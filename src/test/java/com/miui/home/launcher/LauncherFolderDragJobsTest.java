/*
 * Opens the Tools folder in edit mode through openToolsInEditMode, which also makes the launcher
 * and finger, and then drags one of the folder's apps with the Finger helper. One test reorders
 * the apps inside the folder's grid and checks that the order survives a new launcher. The other
 * drags below the folder so that it closes, drops the app on the free cell (1,2) of the first
 * page, and then checks the page's titles, the app's stored row, the folder's item count and that
 * the folder's preview image changed.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.newsflow.activity.WallpaperShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * Dragging the apps of an open folder in edit mode: to another place in the folder, and past its edge onto a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherFolderDragJobsTest {
    /**
     * Set by openToolsInEditMode and replaced on the restart inside a test.
     */
    private Launcher launcher;
    private Finger finger;

    @Test
    public void dragInOpenFolderMovesTheAppThereKeptAfterNewStart() {
        ViewGroup grid = openToolsInEditMode();
        assertEquals("[Calculator, Clock, Calendar]", LauncherStart.titles(grid).toString());

        // Clock, at index 1, is released over Calendar at index 2. The two change places, giving
        // Calculator, Calendar, Clock.
        finger.press(grid.getChildAt(1));
        finger.moveTo(Finger.center(grid.getChildAt(2)));
        finger.release();

        // A drop inside the folder leaves it open.
        assertTrue(launcher.isFolderOpen());
        assertEquals("[Calculator, Calendar, Clock]", LauncherStart.titles(grid).toString());
        // A new launcher loads from storage, so the order asserted below proves that the reorder
        // was saved.
        launcher = LauncherStart.startLauncher();
        finger = new Finger(launcher);
        finger.tap(LauncherStart.icon(launcher.workspace.getCellLayoutAt(0), "Tools"));
        assertEquals("[Calculator, Calendar, Clock]", LauncherStart.titles(launcher.folderCling.getFolder().getContent()).toString());
    }

    @Test
    public void dragPastFolderEdgeClosesItAndTheAppGoesOnThePage() {
        ViewGroup grid = openToolsInEditMode();
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        FolderIcon tools = (FolderIcon) LauncherStart.icon(page, "Tools");
        // Kept to compare after the drop, since the folder's icon must be drawn again for its two
        // remaining apps.
        Bitmap preview = ((BitmapDrawable) tools.iconImageView.getDrawable()).getBitmap();
        ShortcutInfo clock = (ShortcutInfo) grid.getChildAt(1).getTag();

        finger.press(grid.getChildAt(1));
        // Moving 100 pixels below the folder's bottom edge puts the finger outside the folder.
        finger.moveTo(new int[]{Finger.center(grid)[0], LauncherStart.bottom(launcher.folderCling.getFolder()) + 100});
        // The folder closed, so the free cell that it covered takes the app.
        finger.moveTo(LauncherStart.cellCenter(page, 1, 2));
        // Checked before the release, because the folder has to close while the drag is still
        // going on.
        assertFalse(launcher.isFolderOpen());
        finger.release();

        assertEquals("[Settings, Contacts, Gallery, Tools, Clock]", LauncherStart.titles(page).toString());
        // The app's row now names the page's screen and container -100 instead of the folder.
        assertEquals("1,2@" + page.getScreenId() + " in -100", LauncherStart.row(launcher, clock.id));
        // The folder had three apps; with Clock moved out, two are left.
        assertEquals(2, tools.getFolderInfo().items.size());
        assertFalse(preview.sameAs(((BitmapDrawable) tools.iconImageView.getDrawable()).getBitmap()));
    }

    /** Long press on an empty spot of the page (edit mode), then a tap on the Tools folder; its grid. */
    private ViewGroup openToolsInEditMode() {
        // Every caller gets a fresh launcher and finger from here, so a test needs no separate
        // start.
        launcher = LauncherStart.startLauncher();
        finger = new Finger(launcher);
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        // The long press on the page puts the launcher in edit mode before the folder is tapped.
        finger.longPress(page);
        finger.tap(LauncherStart.icon(page, "Tools"));
        return launcher.folderCling.getFolder().getContent();
    }

}
