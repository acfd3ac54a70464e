/*
 * An icon is carried from the first page to the second by dragging it onto that page's thumbnail.
 * A long press first enters edit mode. The Gallery icon is then picked up, moved to a cell, and
 * moved onto the thumbnail of page 1, where it rests past the hover delay so that page opens. The
 * release drops it there. The checks cover the view tree and the stored row. They also restart the
 * launcher, which reloads the layout from the provider, to show that the move was saved and not
 * only drawn.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.mi.android.newsflow.activity.WallpaperShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The page thumbnails that an icon dragged in edit mode shows: a hover opens a page, a drop moves the icon there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherThumbnailJobsTest {

    @Test
    public void iconDroppedOnAnotherPagesThumbnailMovesThere() {
        Launcher launcher = LauncherStart.startLauncher();
        Finger finger = new Finger(launcher);
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        CellLayout second = launcher.workspace.getCellLayoutAt(1);
        // The item is taken before the drag so its id can still find the stored row once the
        // icon's view has moved to another page.
        ShortcutInfo info = (ShortcutInfo) LauncherStart.icon(page, "Gallery").getTag();
        finger.longPress(page);

        finger.press(LauncherStart.icon(page, "Gallery"));
        finger.moveTo(LauncherStart.cellCenter(page, 1, 2));
        View thumbnail = launcher.workspaceThumbnail.getThumbnail(1);
        finger.moveTo(Finger.center(thumbnail));
        // The finger rests on the thumbnail past 500 ms: its page opens behind the thumbnails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Index 1 is the second page, the one whose thumbnail was hovered.
        assertEquals(1, launcher.workspace.getCurrentScreenIndex());
        finger.release();

        assertFalse(LauncherStart.titles(page).contains("Gallery"));
        assertSame(second, LauncherStart.icon(second, "Gallery").getParent());
        // The expected row in LauncherStart.row's "cellX,cellY@screen in container" form: with a
        // screen id of 5 it would read "1,0@5 in -100".
        String row = "1,0@" + second.getScreenId() + " in -100";
        assertEquals(row, LauncherStart.row(launcher, info.id));

        // A second start rebuilds everything from stored data, so the same row and title must come
        // back after the reload.
        launcher = LauncherStart.startLauncher();
        assertEquals(row, LauncherStart.row(launcher, info.id));
        assertTrue(LauncherStart.titles(launcher.workspace.getCellLayoutAt(1)).contains("Gallery"));
    }
}
