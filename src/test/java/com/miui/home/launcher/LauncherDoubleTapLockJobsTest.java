package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.LockReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A double tap on an empty spot of the home screen locks the screen as the settings' gesture lock says. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherDoubleTapLockJobsTest {
    private Launcher launcher;
    private KeyguardManager keyguard;

    /** Starts the launcher with the lock mode stored as the settings screen stores it, device admin granted. */
    private void start(int lockMode) {
        launcher = LauncherStart.startLauncher();
        DefaultPrefManager.sInstance.setLockScreenMode(lockMode);
        DevicePolicyManager policy = (DevicePolicyManager) launcher.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(policy).setActiveAdmin(new ComponentName(launcher, LockReceiver.class));
        keyguard = (KeyguardManager) launcher.getSystemService(Context.KEYGUARD_SERVICE);
        // What the start itself opened (such as its permission requests) is not the double tap's.
        shadowOf(launcher).clearNextStartedActivities();
    }

    private void allowWriteSettings(int mode) {
        AppOpsManager appOps = (AppOpsManager) launcher.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), launcher.getPackageName(), mode);
    }

    /** The middle of the first page, where the default layout has no icon, moved down by dy. */
    private int[] emptySpot(int dy) {
        int[] at = Finger.center(launcher.workspace.getCurrentCellLayout());
        return new int[]{at[0], at[1] + dy};
    }

    private void doubleTap() {
        // Animators advance with the clock, frame by frame, as on a device: an animation that starts between the taps (the
        // drawer's discovery bounce, which the default-launcher check posts from another thread) would else finish in one
        // idle and carry the clock past the double-tap time.
        ShadowChoreographer.setPaused(true);
        Finger.tap(launcher, emptySpot(0));
        Finger.tap(launcher, emptySpot(0));
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockingInstantlyLocksThroughTheDeviceAdmin() {
        start(DefaultPrefManager.VALUE_LOCK_MODE_IMMEDIATELY);
        assertFalse(keyguard.isKeyguardLocked());
        doubleTap();
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void twoTapsTooFarApartInTimeOrSpaceDoNotLock() {
        start(DefaultPrefManager.VALUE_LOCK_MODE_IMMEDIATELY);
        Finger.tap(launcher, emptySpot(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Finger.tap(launcher, emptySpot(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Finger.tap(launcher, emptySpot(0));
        Finger.tap(launcher, emptySpot(launcher.workspace.getCurrentCellLayout().getHeight() / 4));
        assertFalse(keyguard.isKeyguardLocked());
    }

    @Test
    public void lockingAfterADelayWithTheWriteSettingsRightBlanksTheScreenUntilItIsLeft() {
        start(DefaultPrefManager.VALUE_LOCK_MODE_TIMER);
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        ContentResolver resolver = launcher.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30_000);
        doubleTap();
        Intent lock = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TimeoutLockScreenActivity.class.getName(), lock.getComponent().getClassName());

        // The lock screen turns the screen off almost at once, at the dimmest brightness, and gives the timeout back when left.
        ActivityController<TimeoutLockScreenActivity> controller = Robolectric.buildActivity(TimeoutLockScreenActivity.class, lock).setup();
        assertEquals(10, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(0f, controller.get().getWindow().getAttributes().screenBrightness, 0f);
        controller.pause().stop();
        assertEquals(30_000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void lockingAfterADelayWithoutTheWriteSettingsRightAsksForIt() {
        start(DefaultPrefManager.VALUE_LOCK_MODE_TIMER);
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        doubleTap();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(launcher.getString(R.string.timer_lock_request_permission_title),
                ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + launcher.getPackageName(), settings.getDataString());
    }

    @Test
    public void withTheGestureLockOffADoubleTapDoesNothing() {
        start(DefaultPrefManager.VALUE_LOCK_MODE_NONE);
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        Dialog before = ShadowDialog.getLatestDialog();
        doubleTap();
        assertFalse(keyguard.isKeyguardLocked());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
