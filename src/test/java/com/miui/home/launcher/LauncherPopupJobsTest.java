/*
 * Checks the popup that a long press opens on an app icon, both on a page and in the hotseat.
 * Finger.longPress presses and lifts without moving, so the icon must stay in place with the popup
 * open over it. The popup's App info item then starts the system's app-details screen for that
 * package and closes the popup. firstText finds the label of an item inside the popup.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.launcher.popup.PopupContainerWithArrow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The popup of a long-pressed app icon. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WallpaperShadow.class, LauncherAppsShadow.class}, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherPopupJobsTest {

    @Test
    public void aLongPressOpensThePopupAndItsAppInfoItemOpensTheAppDetails() {
        Launcher launcher = LauncherStart.startLauncher();
        CellLayout page = launcher.workspace.getCurrentCellLayout();
        // The child index comes from the title's position in LauncherStart.titles for the same
        // page.
        View contacts = page.getChildAt(LauncherStart.titles(page).indexOf("Contacts"));
        new Finger(launcher).longPress(contacts);

        // The finger let go without moving: the icon stays in its cell, and the popup shows its item.
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(launcher);
        assertSame(page, contacts.getParent());
        assertEquals(View.VISIBLE, contacts.getVisibility());
        // Contacts is still in column 1 after the gesture.
        assertEquals(1, ((CellLayout.CellParams) contacts.getLayoutParams()).cellX);
        assertEquals(1, popup.getChildCount());
        View appInfo = popup.getChildAt(0);
        assertEquals("App info", firstText(appInfo).getText().toString());

        appInfo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The activity start is read from the application's shadow.
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The data is a package: URI naming the pressed icon's app.
        assertEquals("package:com.android.contacts", details.getDataString());
        // The popup must be closed once its item has been used.
        assertNull(PopupContainerWithArrow.getOpen(launcher));
    }

    @Test
    public void aLongPressOnAHotseatIconOpensItsPopup() {
        Launcher launcher = LauncherStart.startLauncher();
        View messages = launcher.hotSeats.getChildAt(LauncherStart.titles(launcher.hotSeats).indexOf("Messages"));
        new Finger(launcher).longPress(messages);

        // The finger let go without moving: the icon stays in its place in the hotseat, under its popup.
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(launcher);
        assertEquals("App info", firstText(popup.getChildAt(0)).getText().toString());
        assertSame(launcher.hotSeats, messages.getParent());
        assertEquals(View.VISIBLE, messages.getVisibility());
        // Messages is still the second entry of the hotseat after the gesture.
        assertEquals(1, LauncherStart.titles(launcher.hotSeats).indexOf("Messages"));
    }

    // Searches depth-first in child order. It returns the view itself if it is a TextView, else
    // the first TextView found in its subtree, or null if there is none.
    private static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView text = firstText(((android.view.ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        // Reached for views without any TextView; callers then get null.
        return null;
    }
}
