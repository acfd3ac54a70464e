/*
 * Checks that storing a new grid size in the default preferences makes the running launcher
 * rebuild its first page on that grid. The launcher starts with four columns, the preference is
 * set to 5x6, the main looper runs until the model is ready and the page lists its four items
 * again, and then the page's column and row counts, item order and child width are compared.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The home screen's grid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconLayoutJobsTest {

    @Test
    public void aNewGridSizePreferenceReloadsTheWorkspaceOnTheNewGrid() {
        Launcher launcher = LauncherStart.startLauncher();
        assertEquals(4, launcher.workspace.getCellLayoutAt(0).cellCountX);

        DefaultPrefManager.sInstance.putString("miui_home_screen_cells_size", "5x6");
        // Runs the tasks already queued on the main looper before the polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Both conditions are needed, because the model being ready does not by itself show that
        // the page has been filled again.
        LauncherStart.waitUntil(() -> launcher.model.isReady()
                && LauncherStart.titles(launcher.workspace.getCellLayoutAt(0)).size() == 4);
        // Moves the clock on two seconds so that delayed main-thread work runs before the page is
        // measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The page is fetched again instead of reusing the earlier one, because the reload may put
        // a different CellLayout at index 0.
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        assertEquals(5, page.cellCountX);
        assertEquals(6, page.cellCountY);
        assertEquals("[Settings, Contacts, Gallery, Tools]", LauncherStart.titles(page).toString());
        // The icons are laid out in the narrower cells of the five columns.
        int cellWidth = (page.getWidth() - page.getPaddingLeft() - page.getPaddingRight()) / 5;
        // Example: if the page is 1000 pixels wide without its padding, each cell is 1000 / 5 =
        // 200, and the first child may measure anywhere from 198 to 202.
        assertEquals(cellWidth, page.getChildAt(0).getWidth(), 2);
    }
}
