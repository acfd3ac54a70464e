/*
 * Turns the system's close-system-dialogs broadcast into one listener callback. register adds a
 * receiver for that action, and unregister must later remove it from the same context.
 * BaseActivity pairs the two calls in onCreate and onDestroy and finishes itself when the callback
 * fires. The callback fires for the home key, recent apps, lock and assist reasons alike, so
 * onHomeKeyPressed covers all four.
 */
package com.mi.android.globallauncher.commonlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class HomeKeyWatcher {

  /**
   * The broadcast's reason extra is compared against the four values below.
   */
  private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
  private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
  private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
  private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
  private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

  private HomeKeyBroadcastReceiver receiver;

  public HomeKeyWatcher(HomeKeyListener listener) {
    receiver = new HomeKeyBroadcastReceiver(listener);
  }

  public final void register(Context context) {
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    context.registerReceiver(receiver, intentFilter);
  }

  /**
   * Android throws IllegalArgumentException when unregistering a receiver that is not registered,
   * so call this once per register.
   */
  public final void unregister(Context context) {
    context.unregisterReceiver(receiver);
  }

  final class HomeKeyBroadcastReceiver extends BroadcastReceiver {

    private HomeKeyListener listener;

    private HomeKeyBroadcastReceiver(HomeKeyListener listener) {
      this.listener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // An intent with no action also counts as a press.
      if (action == null) {
        listener.onHomeKeyPressed();
        return;
      }
      if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        // A missing reason or any other value is ignored.
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
          // home key
          listener.onHomeKeyPressed();
        } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
          // recent apps
          listener.onHomeKeyPressed();
        } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
          // lock the screen
          listener.onHomeKeyPressed();
        } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
          listener.onHomeKeyPressed();
        }
      }
    }
  }

  public interface HomeKeyListener {

    void onHomeKeyPressed();
  }
}
