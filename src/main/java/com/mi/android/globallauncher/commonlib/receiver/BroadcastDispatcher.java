/*
 * Fans one broadcast out to many callbacks: once registered with the system, InnerReceiver hands
 * each intent to every DispatchCallback in the receivers list, in list order.
 */
package com.mi.android.globallauncher.commonlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BroadcastDispatcher {

  public Context context;
  public InnerReceiver innerReceiver;
  /**
   * Copy-on-write iteration runs over a snapshot, so a callback may call removeReceiver during
   * dispatch without a ConcurrentModificationException; the removal takes effect from the next
   * broadcast.
   */
  public CopyOnWriteArrayList<DispatchCallback> receivers;

  public BroadcastDispatcher(Context context) {
    this.innerReceiver = new InnerReceiver();
    this.receivers = new CopyOnWriteArrayList<>();
    this.context = context;
  }

  public final void removeReceiver(DispatchCallback callback) {
    this.receivers.remove(callback);
  }

  public final class InnerReceiver extends BroadcastReceiver {

    InnerReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
      for (DispatchCallback receiver: BroadcastDispatcher.this.receivers) {
        receiver.onReceive(context, intent);
      }
    }
  }

  public interface DispatchCallback {
    void onReceive(Context context, Intent intent);
  }
}
