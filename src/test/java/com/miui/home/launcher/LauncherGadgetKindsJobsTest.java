package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.mi.android.pocolauncher.assistant.search.model.SearchEngineInfo;
import com.miui.home.R;
import com.miui.home.launcher.gadget.CellSpan;
import com.miui.home.launcher.gadget.ConfigableGadget;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.LockReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/** The clock, search-bar and screen-off gadgets from the widget list of the edit mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherGadgetKindsJobsTest {
    private Launcher launcher;

    @Test
    public void theClockSearchBarAndScreenOffButtonFromTheWidgetListShowTheirViewsAndAreStoredAndReloaded() {
        launcher = LauncherStart.startLauncher();
        addFromWidgetList("Clock");
        addFromWidgetList("Search");
        addFromWidgetList("Lock screen");

        // The clock shows the time and the date; a tap opens the alarms.
        Gadget clock = gadget(20);
        assertTrue(time(clock).matches("\\d\\d:\\d\\d"));
        assertEquals(DateFormat.format(launcher.getString(R.string.gadget_common_clock_date), new Date()).toString(),
                String.valueOf(((TextView) clock.findViewById(R.id.clock_gadget_date)).getText()));
        clock.performClick();
        assertEquals("android.intent.action.SHOW_ALARMS", shadowOf(launcher).getNextStartedActivity().getAction());

        // The search bar shows the current search engine's icon, and a tap opens the search.
        Gadget search = gadget(21);
        ImageView engineIcon = search.findViewById(com.mi.android.globallauncher.commonlib.R.id.common_global_search_bar_icon);
        assertEquals(SearchEngineInfo.INSTANCE.getCurrentSearchEngine().getIconDarkRes(),
                shadowOf(engineIcon.getDrawable()).getCreatedFromResId());
        search.findViewById(R.id.gadget_search_bar).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.mi.android.globallauncher.assistant.search", intent.getAction());
        assertEquals(1, intent.getIntExtra("source", 0));

        // The screen-off button shows its lock icon.
        Gadget screenOff = gadget(13);
        assertTrue(((ImageView) screenOff.findViewById(R.id.screen_lock)).getDrawable() != null);

        // All three are stored as gadget items and come back from the database when the model loads again.
        long[] ids = {((CellSpan) clock.getTag()).id, ((CellSpan) search.getTag()).id, ((CellSpan) screenOff.getTag()).id};
        assertEquals("5 20 -100", row(ids[0]));
        assertEquals("5 21 -100", row(ids[1]));
        assertEquals("5 13 -100", row(ids[2]));
        launcher.model.reload();
        LauncherStart.waitUntil(() -> launcher.model.isReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(gadget(20) != clock);
        assertEquals(ids[0], ((CellSpan) gadget(20).getTag()).id);
        assertEquals(ids[1], ((CellSpan) gadget(21).getTag()).id);
        assertEquals(ids[2], ((CellSpan) gadget(13).getTag()).id);
        assertTrue(time(gadget(20)).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void aClockOnTheSecondPageShowsTheTimeAfterANewStartOnceTheUserSwipesToIt() {
        launcher = LauncherStart.startLauncher();
        LauncherPageJobsTest.swipe(launcher, 0.8f, 0.2f);
        assertEquals(1, launcher.workspace.getCurrentScreenIndex());
        addFromWidgetList("Clock");
        long id = ((CellSpan) gadget(20).getTag()).id;

        // A new start opens on the first page; the clock shows the time once the user has swiped to its page.
        launcher = LauncherStart.startLauncher();
        assertEquals(0, launcher.workspace.getCurrentScreenIndex());
        LauncherPageJobsTest.swipe(launcher, 0.8f, 0.2f);
        assertEquals(id, ((CellSpan) gadget(20).getTag()).id);
        assertTrue(time(gadget(20)).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void theScreenOffButtonAsksForDeviceAdminAndOnceGrantedLocksTheScreen() throws Exception {
        launcher = LauncherStart.startLauncher();
        addFromWidgetList("Lock screen");
        View button = gadget(13).findViewById(R.id.icon_container);

        // Without admin rights a tap asks for them: the dialog's confirm opens the system's add-admin screen
        // for the launcher's receiver, which the package declares as a device admin that may lock the screen.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent request = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(LockReceiver.class.getName(), admin.getClassName());
        List<ResolveInfo> receivers = launcher.getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin), PackageManager.GET_META_DATA);
        assertTrue(new DeviceAdminInfo(launcher, receivers.get(0)).usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
        KeyguardManager keyguard = (KeyguardManager) launcher.getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse(keyguard.isKeyguardLocked());

        // With the rights granted, a tap locks the screen.
        DevicePolicyManager policy = (DevicePolicyManager) launcher.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(policy).setActiveAdmin(admin);
        button.performClick();
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void theFirstStartPreparesTheThemeClocksConfigDirectories() {
        launcher = LauncherStart.startLauncher();
        // The application's upgrade step (no stored app version yet) made the places the dual clocks keep their files
        // (in the application's storage: Robolectric gives the activity another data directory).
        for (int size : new int[]{6, 8}) {
            assertTrue(new File(new ConfigableGadget.Config(size).getConfigDir(launcher.getApplicationContext())).isDirectory());
        }
    }

    private static String time(Gadget clock) {
        return String.valueOf(((TextView) clock.findViewById(R.id.clock_gadget_time)).getText());
    }

    /**
     * Taps the widget list's cell of that title in the edit mode (a long press on the page enters it), and goes
     * back to the edit mode.
     */
    private void addFromWidgetList(String title) {
        if (launcher.currentPageState != 8) {
            new Finger(launcher).longPress(launcher.workspace.getCurrentCellLayout());
        }
        assertEquals(8, launcher.currentPageState);
        launcher.editingEntryThumbnail.getScreen(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LauncherGadgetJobsTest.cell(launcher, title).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The gadget view of that gadget id on the current page. */
    private Gadget gadget(int gadgetId) {
        CellLayout page = launcher.workspace.getCurrentCellLayout();
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child instanceof Gadget && ((CellSpan) child.getTag()).gadgetId == gadgetId) {
                return (Gadget) child;
            }
        }
        throw new AssertionError("no gadget " + gadgetId + " on the page: " + LauncherStart.titles(page));
    }

    /** The stored "itemType gadgetId container" of an item. */
    private String row(long id) {
        try (Cursor c = launcher.getContentResolver().query(LauncherFilePaths.Favorites.CONTENT_URI,
                new String[]{"itemType", "appWidgetId", "container"}, "_id=" + id, null, null)) {
            assertTrue(c.moveToNext());
            return c.getInt(0) + " " + c.getInt(1) + " " + c.getLong(2);
        }
    }
}
