/*
 * Checks how the launcher's favorites provider fills its database from the default layout. rows()
 * queries the Favorites table with a given selection and renders each row as
 * title@container/screen/cellX,cellY:itemType in _id order, and the tests compare those strings.
 * The first test installs every default app and counts page, folder, hotseat and screen rows. The
 * second installs all but four apps and checks that the missing apps, and the folder they would
 * have filled, get no rows.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The settings provider fills its database from the default layout on first use. */
@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {
    /**
     * The runner's application context, used both to install the apps and to query the provider.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private List<String> rows(String selection) {
        List<String> rows = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        try (Cursor c = resolver.query(LauncherFilePaths.Favorites.CONTENT_URI,
                new String[]{"title", "container", "screen", "cellX", "cellY", "itemType"}, selection, null, "_id")) {
            while (c.moveToNext()) {
                // For example "Settings@-100/0/0,0:0" is Settings in container -100, screen 0,
                // cell 0,0, with item type 0.
                rows.add(c.getString(0) + "@" + c.getLong(1) + "/" + c.getLong(2) + "/" + c.getInt(3) + "," + c.getInt(4) + ":" + c.getInt(5));
            }
        }
        return rows;
    }

    @Test
    public void firstUseFillsPagesFolderAndHotseat() {
        // Fails at once if the runner's application is not MainApplication.
        assertTrue(context instanceof MainApplication);
        DeviceApps.installDefaults(context);

        List<String> desktop = rows("container=-100");
        assertEquals(5, desktop.size());
        assertTrue(desktop.contains("Settings@-100/0/0,0:0"));
        assertTrue(desktop.contains("Tools@-100/0/3,0:2"));
        assertTrue(desktop.contains("Play Store@-100/1/0,0:0"));
        List<String> folder = rows("container>0");
        assertEquals(3, folder.size());
        // Rows come back in _id order, so Calculator is the folder item inserted first.
        assertTrue(folder.get(0).startsWith("Calculator@"));
        assertEquals(4, rows("container=-101").size());
        assertTrue(rows("container=-101").contains("Camera@-101/3/3,0:0"));
        try (Cursor c = context.getContentResolver().query(LauncherFilePaths.Screens.CONTENT_URI, null, null, null, null)) {
            // Two screen rows, matching the screens 0 and 1 seen in the desktop rows above.
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void appsThatAreNotInstalledAndFoldersLeftEmptyAreSkipped() {
        // Every default app except Contacts, Calculator, Deskclock and Calendar is installed,
        // using the entry's first three strings.
        for (String[] app : DeviceApps.DEFAULT) {
            if (!app[0].equals("com.android.contacts") && !app[0].equals("com.android.calculator2")
                    && !app[0].equals("com.android.deskclock") && !app[0].equals("com.android.calendar")) {
                DeviceApps.install(context, app[0], app[1], app[2]);
            }
        }
        List<String> desktop = rows("container=-100");
        // Five desktop rows become three: Contacts is gone, and so is Tools, which the first test
        // shows as the row with item type 2 at cell 3,0.
        assertEquals(3, desktop.size());
        assertTrue(rows("title='Contacts' OR itemType=2").isEmpty());
    }
}
