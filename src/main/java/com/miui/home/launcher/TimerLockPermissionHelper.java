/*
 * Watches the touches passed to it for a double tap, then locks the screen either at once or, in
 * timer mode, through a screen that needs permission to write system settings. Tap state (the down
 * and up positions, the last down time and the tap count) lives in fields updated on each event.
 * The interceptor never consumes an event. A separate flag marks a long press and is cleared by a
 * delayed runnable on a handler.
 */
package com.miui.home.launcher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.dialog.CustomDialog;
import com.miui.home.launcher.util.DeviceAdminUtils;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.TouchInterceptor;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class TimerLockPermissionHelper implements TouchInterceptor {
    Context context;
    private Dialog permissionDialog;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built this helper.
     */
    private Handler handler;
    private Runnable longPressRunnable;
    boolean isLongPressing;
    long touchStartTime;
    int pressCount;
    float downX;
    float downY;
    float lastX;
    float lastY;
    int touchSlop;
    private final long longPressTimeout = 500;

    public TimerLockPermissionHelper(Context context) {
        this.handler = new Handler();
        this.longPressRunnable = this::clearLongPressFlag;

        this.context = context;
        // The allowed movement is twice the platform touch slop, both within one tap and between
        // the first lift and the second down.
        this.touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop()*2;
    }

    /**
     * Counts the taps handed on: a second tap that goes down within the double-tap timeout of the
     * first and within the touch slop of where it lifted locks the screen the way the lock mode says.
     */
    @Override
    public final boolean onInterceptTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // touchStartTime holds the previous down, so the timeout runs from down to down:
                // with a 300 ms timeout, downs 250 ms apart keep counting and downs 400 ms apart
                // start over.
                if (ev.getEventTime() - touchStartTime > ViewConfiguration.getDoubleTapTimeout()
                        || Math.hypot(downX - lastX, downY - lastY) > touchSlop) {
                    pressCount = 0;
                }
                touchStartTime = ev.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                // A tap that drifted too far resets the count instead of adding to it.
                if (Math.hypot(lastX - downX, lastY - downY) > touchSlop) {
                    pressCount = 0;
                } else if (++pressCount == 2) {
                    pressCount = 0;
                    int lockMode = DefaultPrefManager.sInstance.getLockMode();
                    // Lock modes other than immediate and timer ignore the double tap.
                    if (lockMode == DefaultPrefManager.VALUE_LOCK_MODE_IMMEDIATELY) {
                        DeviceAdminUtils.lockScreen(context);
                    } else if (lockMode == DefaultPrefManager.VALUE_LOCK_MODE_TIMER) {
                        showPermissionDialog();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressCount = 0;
                break;
        }
        // Returning false lets every event go on to its normal target.
        return false;
    }

    final void showPermissionDialog() {
        // The timer screen starts only when the API-level check passes and the app may write
        // system settings; otherwise the dialog asks the user to grant that permission.
        // FLAG_ACTIVITY_NEW_TASK lets the context start the screen even when it is not an
        // activity.
        if (LauncherUtils3.isAtLeastM() && Settings.System.canWrite(context)) {
            Intent intent = new Intent(context, TimeoutLockScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // Dismisses a dialog that is still showing before a new one replaces the reference, so two
            // dialogs are not left on screen.
            if (this.permissionDialog != null && this.permissionDialog.isShowing()) {
                this.permissionDialog.dismiss();
            }
            CustomDialog.DialogBuilder dialogBuilder =
                    new CustomDialog.DialogBuilder(context)
                            .setGravity(Gravity.BOTTOM)
                            .setTitle(R.string.timer_lock_request_permission_title)
                            .setMessage(R.string.timer_lock_request_permission_content)
                            .setPositiveButton(R.string.setting_right_now, this::onSettingsClick)
                            .setNegativeButton(R.string.setting_no_thanks, this::onCancelClick);

            this.permissionDialog = CustomDialog.create(dialogBuilder.params);
            this.permissionDialog.show();
        }
    }

    @SensorsDataInstrumented
    private void onSettingsClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Opens the system write-settings page for this app's own package.
        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);

        // The field is cleared after either button, so the next call does not try to dismiss this
        // dialog.
        this.permissionDialog = null;
    }

    @SensorsDataInstrumented
    private void onCancelClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        this.permissionDialog = null;
    }

    private void clearLongPressFlag() {
        this.isLongPressing = false;
    }

    final void startLongPress(View view) {
        if (view != null) {
            this.isLongPressing = true;
            // Any pending timeout is removed before the new one is posted, so only the latest
            // press clears the flag, 500 ms later.
            this.handler.removeCallbacks(this.longPressRunnable);
            this.longPressRunnable = () -> this.onLongPressTimeout();
            this.handler.postDelayed(this.longPressRunnable, this.longPressTimeout);
        }
    }

    private void onLongPressTimeout() {
        this.isLongPressing = false;
    }
}
