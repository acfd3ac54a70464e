package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.launcher.gadget.CellSpan;
import com.miui.home.launcher.widget.WidgetCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Gadgets from the widget list of the edit mode: placed on the page, stored, and back after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherGadgetJobsTest {
    private Launcher launcher;

    @Test
    public void aGadgetTappedInTheWidgetListIsPlacedStoredAndReloaded() {
        launcher = LauncherStart.startLauncher();
        longPressEmptySpot();
        launcher.editingEntryThumbnail.getScreen(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        cell(launcher, "Clean").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The memory-clear button shows on the page, and is stored as a gadget item with its gadget id.
        View clear = gadget(launcher.workspace.getCurrentCellLayout());
        CellSpan item = (CellSpan) clear.getTag();
        assertEquals(12, item.gadgetId);
        assertEquals("5 12 -100 " + item.cellX + "," + item.cellY, row(item.id));

        // The model loads again (as after a package change): the gadget comes back from the database.
        launcher.model.reload();
        LauncherStart.waitUntil(() -> launcher.model.isReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View again = gadget(launcher.workspace.getCurrentCellLayout());
        assertTrue(again != clear);
        assertEquals(item.id, ((CellSpan) again.getTag()).id);
        assertEquals(12, ((CellSpan) again.getTag()).gadgetId);
    }

    private static View gadget(CellLayout page) {
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof com.miui.home.launcher.gadget.Gadget) {
                return page.getChildAt(i);
            }
        }
        throw new AssertionError("no gadget on the page: " + LauncherStart.titles(page));
    }

    /** The stored "itemType gadgetId container cellX,cellY" of an item. */
    private String row(long id) {
        try (Cursor c = launcher.getContentResolver().query(LauncherFilePaths.Favorites.CONTENT_URI,
                new String[]{"itemType", "appWidgetId", "container", "cellX", "cellY"}, "_id=" + id, null, null)) {
            assertTrue(c.moveToNext());
            return c.getInt(0) + " " + c.getInt(1) + " " + c.getLong(2) + " " + c.getInt(3) + "," + c.getInt(4);
        }
    }

    /** The cell of the widget list of the edit mode with that title. */
    static View cell(Launcher launcher, String title) {
        List<View> found = new ArrayList<>();
        find(launcher.widgetThumbnailContainer.widgetListView, title, found);
        assertTrue(title + " not listed", !found.isEmpty());
        return found.get(0);
    }

    private static void find(View view, String title, List<View> found) {
        if (view instanceof WidgetCell && title.contentEquals(((WidgetCell) view).title.getText())) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), title, found);
            }
        }
    }

    private void longPressEmptySpot() {
        new Finger(launcher).longPress(launcher.workspace.getCurrentCellLayout());
        assertEquals(8, launcher.currentPageState);
    }
}
