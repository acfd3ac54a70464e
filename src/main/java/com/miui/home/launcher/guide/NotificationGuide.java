/*
 * Puts a notification-access tip on one hotseat shortcut and asks for notification listener
 * access. attachToLauncher badges a shortcut and remembers it in notificationItem. dismiss clears
 * that badge and switches the preference off so the tip is not offered again. showPermissionDialog
 * offers a later or now choice; now queues a result check on the launcher, opens the system
 * listener settings and shows a guidance toast, and both choices send an analytics event.
 */
package com.miui.home.launcher.guide;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.ItemIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.dialog.CustomDialog;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.PermissionUtils;
import com.miui.home.launcher.util.LauncherUtils3;
import com.mi.launcher.analytics.EventBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class NotificationGuide {
    /**
     * The shortcut currently carrying the tip, or null; while it is non-null, attachToLauncher
     * will not pick a second one.
     */
    private ShortcutInfo notificationItem;

    public final void attachToLauncher(Launcher launcher) {
        if (DefaultPrefManager.sInstance.isNeedToShowNotificationTips()) {
            // Proceeds only when the tip is supported and not disabled, no shortcut is already
            // marked, and the launcher still lacks notification access.
            if ((LauncherUtils3.isNotificationTipSupported() && !LauncherUtils3.isNotificationTipDisabled() && notificationItem == null && !PermissionUtils.isNotificationAccessGranted(launcher) ? 1 : 0) != 0) {
                int N = launcher.hotSeats.getChildCount();
                if (N != 0) {
                    // Scans in child order and stops at the first match; with an empty hotseat
                    // nothing is marked.
                    for (int i = 0; i < N; i++) {
                        // Every child of the hotseat is cast to ItemIcon.
                        ItemIcon itemIcon = (ItemIcon) launcher.hotSeats.getChildAt(i);
                        if (itemIcon.getTag() instanceof ShortcutInfo) {
                            ShortcutInfo itemInfo = (ShortcutInfo) itemIcon.getTag();
                            ComponentName componentName = itemInfo.componentName;
                            // Shortcuts with no component, or whose package name contains
                            // "camera", are skipped.
                            if (componentName != null && !componentName.getPackageName().contains("camera")) {
                                notificationItem = itemInfo;
                                notificationItem.showingNotificationTip = true;
                                // The "1" message is the badge that shows the tip on the icon, and
                                // showingNotificationTip flags the item as holding it.
                                notificationItem.setMessage("1", false);
                                return;
                            }
                        }
                    }
                }

            }
        }
    }


    /**
     * Does nothing when no shortcut is marked, so the preference is switched off only after a tip
     * was actually attached.
     */
    public final void dismiss() {
        if (notificationItem != null) {
            notificationItem.setMessage(null, false);
            notificationItem.showingNotificationTip = false;
            notificationItem = null;
            DefaultPrefManager.sInstance.setNeedToShowNotificationTips(false);
        }
    }

    public final void showPermissionDialog(Context context) {
        // The dialog sits at the bottom with the background dimmed to 60 percent, and each button
        // is wired to a handler below.
        CustomDialog.create(new CustomDialog.DialogBuilder(context)
                .setTitle(R.string.apply_for_permission)
                .setMessage(R.string.apply_for_notification_access_permission)
                .setDimAmount(.6f)
                .setGravity(Gravity.BOTTOM)
                .setNegativeButton(R.string.later, (v -> NotificationGuide.onLaterClick(v)))
                .setPositiveButton(R.string.right_now, v -> onRightNowClick(context, v)).params).show();

    }

    @SensorsDataInstrumented
    private static void onLaterClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Action 2 records the later choice; onRightNowClick sends action 1.
        EventBuilder.create("First_Launch_Notification").addParam("action", 2).send();
    }

    private void onRightNowClick(Context context, View view) {
        if (MainApplication.getLauncher() != null) {
            // The access check is queued on the launcher instead of run now, because the user
            // grants access on the settings screen that opens next; without a launcher no result
            // toast is shown.
            MainApplication.getLauncher().addPendingRunnable(() -> showAccessResult(context));
        }
        PermissionUtils.openNotificationListenerSettings(MainApplication.getLauncher());
        ((Activity) context).overridePendingTransition(0, 0);
        showAccessToast(context);
        EventBuilder.create("First_Launch_Notification").addParam("action", 1).send();
    }

    private static void showAccessResult(Context context) {
        // Result 1 or -1 in the analytics event matches the success or failure toast.
        if (PermissionUtils.isNotificationAccessGranted(context)) {
            LauncherUtils3.showToast(context, R.string.set_notification_access_successfully, 0);
            EventBuilder.create("First_Launch_Noti_Result").addParam("result", 1).send();
        } else {
            LauncherUtils3.showToast(context, R.string.set_notification_access_failed, 0);
            EventBuilder.create("First_Launch_Noti_Result").addParam("result", -1).send();
        }
    }

    public static void showAccessToast(Context context) {
        // Both the toast and its layout use the application context, and the gravity stretches the
        // custom view across the full bottom width.
        Toast toast = new Toast(context.getApplicationContext());
        View view = View.inflate(context.getApplicationContext(), R.layout.guide_notification_access_view, null);
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(0);
        toast.show();
    }
}
