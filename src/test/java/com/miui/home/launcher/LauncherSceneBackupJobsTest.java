/*
 * Covers four paths through which the launcher reacts to the system or to its own start. A
 * free-style scene screen is built from a theme folder named by the launcher.theme system
 * property. A backup agent, a cloud restore service and a restore-finished broadcast move restored
 * files into place. A lock-screen wallpaper request broadcast gets a reply, and a periodic
 * analytics job is scheduled. Each test starts the launcher through LauncherStart and reads its
 * results from views, files, sent broadcasts or the job scheduler. A TemporaryFolder rule holds
 * the theme, and the property is cleared after each test.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.launcher.backup.LauncherBackupAgentCompat;
import com.miui.home.launcher.cloudbackup.BackupRestoreHomeService;
import com.miui.home.launcher.upsidescene.SceneScreen;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The free-style scene screen, the backup agent and services, the lock wallpaper request, the analytics job. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherSceneBackupJobsTest {
    @Rule
    public TemporaryFolder theme = new TemporaryFolder();

    @After
    public void noTheme() {
        // System properties outlive a test, so clearing the property keeps the theme out of the
        // tests that run later.
        System.clearProperty("launcher.theme");
    }

    /** The host's theme carries a free style: one screen with a drawer and a leave sprite. */
    @Test
    public void theSceneOfTheThemeShowsAndTheOptionsMenuLeavesIt() throws Exception {
        File freeStyle = theme.newFolder("freestyle");
        // Two sprites, at x 100 and x 700 and each 150 by 150; two is the child count checked on
        // the first scene screen below.
        Files.write(new File(freeStyle, "description.xml").toPath(), ("<freeStyle><scene><screen>"
                + "<sprite type=\"3\" x=\"100\" y=\"300\" width=\"150\" height=\"150\"/>"
                + "<sprite type=\"2\" x=\"700\" y=\"300\" width=\"150\" height=\"150\"/>"
                + "</screen></scene></freeStyle>").getBytes(StandardCharsets.UTF_8));
        System.setProperty("launcher.theme", theme.getRoot().getPath());
        Launcher launcher = LauncherStart.startLauncher();
        LauncherMenuJobsTest.frames(launcher, 1000);
        SceneScreen scene = launcher.getSceneScreen();
        assertTrue(launcher.hasSceneScreen() && scene.isShown());
        // While the scene shows, the workspace content is invisible.
        assertEquals(View.INVISIBLE, launcher.screenContent.getVisibility());
        // The pager's first child, and then that child's first child, is the first scene screen,
        // which holds one view per sprite.
        ViewGroup firstScreen = (ViewGroup) ((ViewGroup) scene.pager.getChildAt(0)).getChildAt(0);
        assertEquals(2, firstScreen.getChildCount());

        Menu menu = new RoboMenu(launcher);
        // Both calls must return true for the options menu to appear; items are then looked up by
        // id.
        assertTrue(launcher.onCreateOptionsMenu(menu) && launcher.onPrepareOptionsMenu(menu));
        assertEquals("Edit", menu.findItem(2).getTitle().toString());
        launcher.onOptionsItemSelected(menu.findItem(2));
        assertTrue(scene.isInEditMode() && scene.editBar.isShown());
        // Back ends edit mode only, so the scene stays for the menu item used next.
        launcher.onBackPressed();
        assertFalse(scene.isInEditMode());

        // Item 4 leaves the scene: afterwards the scene view is detached, hasSceneScreen is false
        // and the workspace is shown.
        launcher.onOptionsItemSelected(menu.findItem(4));
        LauncherMenuJobsTest.frames(launcher, 1000);
        assertNull(scene.getParent());
        assertFalse(launcher.hasSceneScreen());
        assertTrue(launcher.workspace.isShown());
    }

    /**
     * The backup manager restores and the cloud backup app asks the service for the files (both
     * behind the ROM check, which stops them here), then the cloud app says the restore is done:
     * the files it left in the cache move in and the process ends so that the launcher loads them.
     */
    @Test
    public void aFinishedCloudRestoreMovesTheFilesIn() throws Exception {
        Launcher launcher = LauncherStart.startLauncher();
        assertEquals(LauncherBackupAgentCompat.class.getName(), launcher.getApplicationInfo().backupAgentName);
        // Restore with null data and state and app version 1; isRestoring stays false because the
        // check stops the restore.
        Robolectric.setupBackupAgent(LauncherBackupAgentCompat.class).onRestore(null, 1, null);
        assertFalse(LauncherBackupAgentCompat.isRestoring());
        IBinder binder = Robolectric.buildService(BackupRestoreHomeService.class).create().get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // A binder call to the stub starts with its interface token; transaction code 1 is sent
        // with no further arguments.
        data.writeInterfaceToken("com.miui.home.launcher.cloudbackup.IBackupRestoreHome");
        binder.transact(1, data, reply, 0);
        // readException rethrows any exception the service wrote into the reply, so a failure in
        // the service fails the test here.
        reply.readException();
        // A null list means the service returned no files.
        assertNull(reply.createTypedArrayList(Bundle.CREATOR));

        // The cache folder where the cloud app leaves its restored files, one database and one
        // preferences file.
        File restored = new File(launcher.getCacheDir(), "restore_tmp_launcher_files");
        restored.mkdirs();
        Files.write(new File(restored, "restored.db").toPath(), new byte[]{1});
        Files.write(new File(restored, "restored_prefs.xml").toPath(), "<map/>".getBytes(StandardCharsets.UTF_8));
        launcher.sendBroadcast(new Intent("com.miui.cloudbackup.action.CLOUD_RESTORE_FINISH"));
        // The move ends with the process being killed; ShadowProcess records the kill, so this
        // wait also waits for the move to end.
        LauncherStart.waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(launcher.getDatabasePath("restored.db").isFile());
        // The preferences file lands under its name without .xml, where getSharedPreferencesPath
        // looks for it.
        assertTrue(launcher.getSharedPreferencesPath("restored_prefs").isFile());
        // The source file is gone, so the file was moved rather than copied.
        assertFalse(new File(restored, "restored.db").exists());
    }

    /**
     * On a Xiaomi device the lock screen asks the launcher for the next lock wallpaper; the
     * provider the code names is not installed, so the lock screen hears "failed" and nothing opens.
     */
    @Test
    public void aLockWallpaperRequestWithoutItsProviderChangesNothing() {
        // The manufacturer is set before the launcher starts, so the value is in place when the
        // launcher reads it.
        ShadowBuild.setManufacturer("Xiaomi");
        Launcher launcher = LauncherStart.startLauncher();
        // Draining every activity the start queued means the final null check sees only what the
        // request starts.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // what the start opened
        }
        // The request carries a showTime extra of type long.
        launcher.sendBroadcast(new Intent("android.miui.REQUEST_LOCKSCREEN_WALLPAPER").putExtra("showTime", 1000L));
        LauncherStart.waitUntil(() -> shadowOf(launcher.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.miui.keyguard.setwallpaper".equals(i.getAction())));
        Intent reply = shadowOf(launcher.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.miui.keyguard.setwallpaper".equals(i.getAction())).findFirst().get();
        // The default is true, so a reply without the extra would fail this assert just as a
        // success would.
        assertFalse(reply.getBooleanExtra("set_lock_wallpaper_result", true));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    /** The application asks for the daily analytics report once it starts. */
    @Test
    public void theDailyAnalyticsReportIsScheduled() {
        Launcher launcher = LauncherStart.startLauncher();
        JobScheduler scheduler = (JobScheduler) launcher.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // get() throws when no pending job targets AnalyticalDataJobService, which fails the test.
        JobInfo job = scheduler.getAllPendingJobs().stream()
                .filter(j -> j.getService().getClassName().equals(AnalyticalDataJobService.class.getName())).findFirst().get();
        assertTrue(job.isPeriodic());
        // 86,400,000 ms is 24 × 60 × 60 × 1000, one day.
        assertEquals(86400000L, job.getIntervalMillis());
    }
}
