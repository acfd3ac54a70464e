/*
 * Each test starts the launcher afresh through LauncherStart.startLauncher, which clears the
 * statics an earlier start left in this JVM and loads the default layout, then acts on its first
 * page as a finger would and checks the outcome. A tap on an app icon must start that app's
 * activity. A tap on a folder must show the folder overlay with its apps, and Back must hide it. A
 * long press on an empty spot must switch the page state and shrink the workspace, and Back must
 * undo both. After each gesture the main looper is idled so posted work and animations finish
 * before anything is checked.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.mi.android.newsflow.activity.WallpaperShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

/** Taps and long presses on the home screen, as the launcher starts from the HOME intent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTapJobsTest {

    /**
     * The title's index in LauncherStart.titles is used as the child index, and the assertion
     * names the missing title.
     */
    private static View child(CellLayout page, String title) {
        int i = LauncherStart.titles(page).indexOf(title);
        assertTrue(title + " not on the page", i >= 0);
        return page.getChildAt(i);
    }

    @Test
    public void tappingAnAppIconStartsTheApp() {
        Launcher launcher = LauncherStart.startLauncher();
        // The click handler only posts part of its work, so the looper is idled before the started
        // intent is read.
        child(launcher.workspace.getCurrentCellLayout(), "Contacts").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This takes the most recent started intent off the shadow's list, so each intent can be
        // read only once.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // flattenToShortString shortens a class in the app's own package to a leading dot, so
        // "com.android.contacts/com.android.contacts.activities.PeopleActivity" reads as below.
        assertEquals("com.android.contacts/.activities.PeopleActivity", started.getComponent().flattenToShortString());
    }

    @Test
    public void tappingAFolderOpensItAndBackClosesIt() {
        Launcher launcher = LauncherStart.startLauncher();
        child(launcher.workspace.getCurrentCellLayout(), "Tools").performClick();
        // One second of looper time lets the folder's opening animation end before its visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FolderGridView grid = launcher.folderCling.getFolder().getContent();
        assertEquals(View.VISIBLE, launcher.folderCling.getVisibility());
        // The order is the folder's content order, so a reordered folder fails here even with the
        // same apps.
        assertEquals(Arrays.asList("Calculator", "Clock", "Calendar"), LauncherStart.titles(grid));

        launcher.onBackPressed();
        // The folder closes with an animation; the overlay turns GONE only once it has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(launcher.isFolderOpen());
        assertEquals(View.GONE, launcher.folderCling.getVisibility());
    }

    @Test
    public void longPressOnAnEmptySpotEntersEditModeAndBackLeavesIt() {
        Launcher launcher = LauncherStart.startLauncher();
        CellLayout page = launcher.workspace.getCurrentCellLayout();
        // The middle of the page has no icon in the default layout; the finger goes down there and stays.
        new Finger(launcher).longPress(page);
        // Edit mode: the pages shrink to show the edit controls around them.
        assertEquals(8, launcher.currentPageState);
        // Float scale, compared with a small tolerance.
        assertEquals(0.9f, launcher.workspace.getScaleX(), 0.001f);

        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back restores the page state that was current before the long press, and the scale
        // returns to 1.
        assertEquals(7, launcher.currentPageState);
        assertEquals(1f, launcher.workspace.getScaleX(), 0.001f);
    }
}
