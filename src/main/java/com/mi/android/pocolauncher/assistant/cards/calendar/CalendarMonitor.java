/*
 * Holds one app-wide monitor whose broadcast receiver turns calendar broadcasts into callbacks.
 * Provider-change and birthday-reminder broadcasts wake the single data-change listener.
 * Permission-result broadcasts, sent by RequestPermissionDialogActivity, are routed by request
 * code to a callback in permissionCallbacks, and that entry is then dropped. Listeners are held
 * through weak references, so a collected listener is skipped without error.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CalendarMonitor {
    /**
     * Application context, so the long-lived singleton does not keep an Activity alive.
     */
    public Context appContext;
    public boolean registered = false;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    public volatile static CalendarMonitor instance;
    public WeakReference<DataChangeListener> dataListener;
    /**
     * Maps a request code to a one-shot callback that the receiver removes after delivery; while
     * this is null, permission broadcasts are ignored.
     */
    public HashMap<Integer, WeakReference<PermissionCallback>> permissionCallbacks;

    public interface DataCallback {
        void onDataCallback(String data);
    }

    public interface PermissionCallback {
        void onPermissionResult(boolean allGranted);
    }

    public interface DataChangeListener {
        void onDataChange();
    }

    private CalendarMonitor(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; once instance is set, later contexts are ignored.
     */
    public static CalendarMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (CalendarMonitor.class) {
                if (instance == null) {
                    instance = new CalendarMonitor(context);
                }
            }
        }
        return instance;
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_PROVIDER_CHANGED.equals(action) || "com.mi.android.pocolauncher.assistant.cards.calendar.BIRTHDAY_REMINDER".equals(action)) {
                if (dataListener != null) {
                    DataChangeListener listener = dataListener.get();
                    if (listener != null) {
                        listener.onDataChange();
                    }
                }
            } else if("com.mi.android.globallauncher.REQUEST_PERMISSION".equals(action)) {                //deliver the result to the callback registered for this request code
                // A missing extra yields -1, which RequestPermissionDialogActivity also sends when
                // its own intent had no request code.
                int requestCode = intent.getIntExtra("key_permission_request_code",  -1);
                "ACTION_BROADCAST_REQUEST_PERMISSION ".concat(String.valueOf(requestCode));
                if(permissionCallbacks == null) {
                    return;
                }
                if(!permissionCallbacks.containsKey(requestCode)) {
                    return;
                }
                boolean isAllGranted = intent.getBooleanExtra("key_permission_allgranted", false);
                String[] denied_permissions = intent.getStringArrayExtra("key_permission_denied");
                //update listeners
                WeakReference<PermissionCallback> reference = permissionCallbacks.get(requestCode);
                if(reference != null) {
                    PermissionCallback callback = reference.get();
                    if(callback != null) {
                        callback.onPermissionResult(isAllGranted);
                    }
                }
                // Removed even when the callback was already collected, so a repeated broadcast
                // with the same code stops at the containsKey check.
                permissionCallbacks.remove(requestCode);
            }
        }
    };

}
