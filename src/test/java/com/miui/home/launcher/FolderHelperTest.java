/*
 * Runs the launcher's loader against the real content provider, with a recording callback in place
 * of a Launcher. setUp installs the default apps and points the loader's callbacks at the
 * Recorder. load() starts a reload and pumps the main looper until the Recorder sees
 * onResumeFinished, failing after ten seconds. One test inserts a favorites row whose app is not
 * installed, then checks what is bound and what remains in the database. The other moves an item
 * in the database and checks that a second load shows it at the new cell.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.database.Cursor;
import android.os.Looper;

import com.miui.home.launcher.shortcuts.ShortcutEntry;
import com.miui.home.launcher.upsidescene.data.FreeStyle;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.MultiHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** The loader reads the provider's database and binds what it can show. */
@RunWith(RobolectricTestRunner.class)
public class FolderHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private FolderHelper model;

    /** Observes what the loader binds; in the program the Launcher is the callback. */
    static final class Recorder implements FolderHelper.PendingLoad {
        final ArrayList<ItemInfo> bound = new ArrayList<>();
        final ArrayList<AppInfo> apps = new ArrayList<>();
        /**
         * Stays -1 until bindWorkspaceItems reports how many screen entries it received.
         */
        int screens = -1;
        boolean finished;

        /**
         * Clearing both the list and the flag lets a second load in the same test start from
         * nothing.
         */
        public void onClearBindings() { bound.clear(); finished = false; }
        public void bindWorkspaceItems(ArrayList<LabelHelper.ScreenEntry> list) { screens = list.size(); }
        public void onBindingStarted() { }
        public void bindItems(ArrayList<ItemInfo> items) { bound.addAll(items); }
        public void bindItem(ItemInfo item) { bound.add(item); }
        public void onGadgetsLoaded() { }
        public void onWorkspaceReady() { }
        public void bindAllApps(ArrayList<AppInfo> list) { apps.addAll(list); }
        public void onBindingFinished() { }
        public void onResumeFinished() { finished = true; }
        public void bindAppsChanged(ArrayList<ShortcutHandler.ItemChange> removed, ArrayList<AppInfo> apps, ArrayList<ShortcutInfo> shortcuts, Intent intent) { }
        public void bindShortcutsChanged(ArrayList<ShortcutHandler.ItemChange> removed, ArrayList<ShortcutInfo> shortcuts, Intent intent) { }
        public void updateShortcutsDisabledState(boolean available) { }
        public void updatePaiWidgets(String pkgName) { }
        public void onShortcutsUpdated(ArrayList<String> packageNames) { }
        public void onDeepShortcutRemoved(ShortcutInfo item) { }
        public void onDeepShortcutUpdated(ShortcutEntry entry, boolean enabled) { }
        public void onDeepShortcutMapUpdated(MultiHashMap<ComponentKey, String> map, String str) { }
        public void onFreeStyleLoaded(FreeStyle freeStyle) { }

        /**
         * Returns the first bound ShortcutInfo whose title matches exactly, or null when none
         * does; other item types are skipped.
         */
        ItemInfo find(String title) {
            for (ItemInfo item : bound) {
                if (item instanceof ShortcutInfo && title.equals(((ShortcutInfo) item).getTitle())) {
                    return item;
                }
            }
            return null;
        }
    }

    @Before
    public void setUp() {
        DeviceApps.installDefaults(context);
        model = LauncherAppState.getInstance(context).folderHelper;
        // The loader holds the callback only weakly; the recorder field keeps it reachable for the
        // whole test.
        model.callbacks = new WeakReference<>(recorder);
    }

    private void load() throws InterruptedException {
        recorder.finished = false;
        model.reload();
        // 10_000_000_000 ns is a ten-second limit. Each pass sleeps 5 ms so the loader's thread
        // can work, then idles the main looper to run what it posted there.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!recorder.finished && System.nanoTime() < deadline) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the load finished", recorder.finished);
    }

    @Test
    public void bindsTheDefaultLayoutAndDropsItemsOfMissingApps() throws InterruptedException {
        ContentValues missing = new ContentValues();
        missing.put("title", "Gone");
        missing.put("itemType", 0);
        missing.put("container", -100);
        missing.put("screen", 1);
        missing.put("cellX", 2);
        missing.put("cellY", 2);
        // The intent names a component that no installed app provides, so the loader finds no app
        // for this row.
        missing.put("intent", new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.gone", "com.gone.Main")).toUri(0));
        context.getContentResolver().insert(LauncherFilePaths.Favorites.CONTENT_URI, missing);

        load();

        assertEquals(2, recorder.screens);
        // One item more than the default apps is bound, and find("Gone") below confirms the extra
        // one is not the missing app's row.
        assertEquals(DeviceApps.DEFAULT.length + 1, recorder.bound.size());
        // Calculator's container is a positive id, unlike the negative container values used for
        // Phone and for the inserted row.
        assertTrue(recorder.find("Calculator").container > 0);
        assertEquals(-101L, recorder.find("Phone").container);
        assertEquals(null, recorder.find("Gone"));
        assertEquals(DeviceApps.DEFAULT.length, recorder.apps.size());
        // The loader also deletes the missing app's row, so a query by its title finds nothing.
        try (Cursor c = context.getContentResolver().query(LauncherFilePaths.Favorites.CONTENT_URI, null, "title='Gone'", null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void aMovedItemKeepsItsNewCell() throws InterruptedException {
        load();
        ItemInfo settings = recorder.find("Settings");
        // Writes the new container, screen and cell straight to the database; the next load must
        // read them back from there.
        FolderHelper.moveItemInDatabase(context, settings, -100L, 1L, 3, 2);

        load();

        ItemInfo moved = recorder.find("Settings");
        assertEquals(1L, moved.screenId);
        assertEquals(3, moved.cellX);
        assertEquals(2, moved.cellY);
    }
}
