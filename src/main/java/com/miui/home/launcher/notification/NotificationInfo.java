/*
 * Snapshots one status-bar notification into final fields at construction: the title and text come
 * from the notification's extras, and the icon is resolved once, so later reads cost nothing. The
 * popup's notification row reads these fields and installs the object as its click listener. A
 * click sends the content intent first. Then, only for auto-cancel notifications and only while
 * the notification listener is connected, it asks the listener to cancel this notification by its
 * key.
 */
package com.miui.home.launcher.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;

import com.miui.home.launcher.util.PackageUserKey;

/**
 * What the popup shows of one notification: its icon, title and text; a tap sends its content
 * intent and, for an auto-cancel notification, dismisses it.
 */
public final class NotificationInfo implements View.OnClickListener {
    public final PackageUserKey packageUserKey;
    public final String notificationKey;
    public final CharSequence title;
    public final CharSequence text;
    public final PendingIntent intent;
    private final boolean autoCancel;
    private final Drawable iconDrawable;

    public NotificationInfo(Context context, StatusBarNotification sbn) {
        packageUserKey = PackageUserKey.fromNotification(sbn);
        notificationKey = sbn.getKey();
        Notification notification = sbn.getNotification();
        title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        intent = notification.contentIntent;
        // Only the auto-cancel bit of flags is tested; every other flag is ignored.
        autoCancel = (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0;
        // The large icon is preferred and the small icon is the fallback; both can be null, which
        // leaves no icon.
        Icon icon = notification.getLargeIcon() != null ? notification.getLargeIcon() : notification.getSmallIcon();
        Drawable drawable = null;
        if (icon != null) {
            // Loading an icon that cannot be resolved can throw; the error is only logged, so
            // building the popup row does not fail.
            try {
                drawable = icon.loadDrawable(context);
            } catch (RuntimeException e) {
                Log.w("NotificationInfo", "no icon for " + notificationKey);
            }
        }
        // Assigned once after the try so the final field gets exactly one value, which is null
        // when nothing loaded.
        iconDrawable = drawable;
    }

    public Drawable getIconForBackground() {
        return iconDrawable;
    }

    @Override
    public void onClick(View view) {
        if (intent != null) {
            // A cancelled intent is only logged; the auto-cancel step below still runs.
            try {
                intent.send();
            } catch (PendingIntent.CanceledException e) {
                Log.w("NotificationInfo", "notification intent was cancelled", e);
            }
        }
        if (autoCancel) {
            // Null while the listener is disconnected, and then the notification simply stays.
            NotificationListener listener = NotificationListener.getInstanceIfConnected();
            if (listener != null) {
                listener.cancelNotification(notificationKey);
            }
        }
    }
}
