package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import com.miui.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TimerLockPermissionHelperTest {

    private static Dialog prompt(TimerLockPermissionHelper helper) {
        helper.showPermissionDialog();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void withoutTheWriteSettingsRightThePromptLeadsToItsSettingsScreenAndWithItTheLockStarts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimerLockPermissionHelper helper = new TimerLockPermissionHelper(activity);
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        assertFalse(Settings.System.canWrite(activity));

        Dialog dialog = prompt(helper);
        assertEquals(activity.getString(R.string.timer_lock_request_permission_title),
                ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        TextView ok = dialog.findViewById(R.id.btn_ok);
        assertEquals(activity.getString(R.string.setting_right_now), ok.getText().toString());
        ok.performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        dialog = prompt(helper);
        TextView cancel = dialog.findViewById(R.id.btn_cancel);
        assertEquals(activity.getString(R.string.setting_no_thanks), cancel.getText().toString());
        cancel.performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the right granted the lock screen starts at once.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        helper.showPermissionDialog();
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimeoutLockScreenActivity.class.getName(), lock.getComponent().getClassName());
    }
}
