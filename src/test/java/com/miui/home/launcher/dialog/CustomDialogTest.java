package com.miui.home.launcher.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.miui.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
    private int settingsOpened;

    /** The permission prompt as the timer-lock gadget builds it. */
    private CustomDialog permissionPrompt(Activity activity) {
        CustomDialog dialog = CustomDialog.create(new CustomDialog.DialogBuilder(activity)
                .setGravity(Gravity.BOTTOM)
                .setTitle(R.string.timer_lock_request_permission_title)
                .setMessage(R.string.timer_lock_request_permission_content)
                .setPositiveButton(R.string.setting_right_now, v -> settingsOpened++)
                .setNegativeButton(R.string.setting_no_thanks, null).params);
        dialog.show();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static TextView text(CustomDialog dialog, int id) {
        return dialog.contentView.findViewById(id);
    }

    @Test
    public void eachButtonRunsItsListenerAndClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CustomDialog dialog = permissionPrompt(activity);
        assertEquals(activity.getString(R.string.timer_lock_request_permission_title), text(dialog, R.id.txt_title).getText().toString());
        assertEquals(activity.getString(R.string.timer_lock_request_permission_content), text(dialog, R.id.txt_content).getText().toString());
        assertEquals(activity.getString(R.string.setting_right_now), text(dialog, R.id.btn_ok).getText().toString());
        assertEquals(activity.getString(R.string.setting_no_thanks), text(dialog, R.id.btn_cancel).getText().toString());
        assertEquals(View.VISIBLE, dialog.contentView.findViewById(R.id.split_line_1).getVisibility());
        text(dialog, R.id.btn_ok).performClick();
        assertEquals(1, settingsOpened);
        assertFalse(dialog.isShowing());

        dialog = permissionPrompt(activity);
        assertTrue(dialog.isShowing());
        text(dialog, R.id.btn_cancel).performClick();
        assertEquals(1, settingsOpened);
        assertFalse(dialog.isShowing());

        // One button and a plain-text message: no title, no second button, no divider.
        CustomDialog notice = CustomDialog.create(new CustomDialog.DialogBuilder(activity)
                .setMessage("Saved").setPositiveButton(R.string.setting_right_now, null).params);
        notice.show();
        assertEquals(View.GONE, text(notice, R.id.txt_title).getVisibility());
        assertEquals("Saved", text(notice, R.id.txt_content).getText().toString());
        assertEquals(View.GONE, text(notice, R.id.btn_cancel).getVisibility());
        assertEquals(View.GONE, notice.contentView.findViewById(R.id.split_line_1).getVisibility());
        text(notice, R.id.btn_ok).performClick();
        assertFalse(notice.isShowing());
    }
}
