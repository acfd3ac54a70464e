/*
 * Reports connectivity changes to one listener. register subscribes a receiver to the
 * connectivity-change action, and on each broadcast the receiver asks NetworkUtils2 whether a
 * network is available and passes that boolean on. register and unregister must be paired on the
 * same context.
 */
package com.mi.android.globallauncher.commonlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;

public final class NetworkChangeWatcher {

  private NetworkChangeReceiver receiver;

  public NetworkChangeWatcher(NetworkChangeListener listener) {
    receiver = new NetworkChangeReceiver(listener);
  }

  public final void register(Context context) {
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    context.registerReceiver(receiver, intentFilter);
  }

  public final void unregister(Context context) {
    context.unregisterReceiver(receiver);
  }

  final class NetworkChangeReceiver extends BroadcastReceiver {

    private NetworkChangeListener listener;

    private NetworkChangeReceiver(NetworkChangeListener listener) {
      this.listener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
      // The intent's extras are not read; availability is checked again when the broadcast
      // arrives, so repeated broadcasts may report the same value twice.
      boolean isNetWorkAvailable = NetworkUtils2.isNetworkAvailable(context);
      listener.onNetWorkChanged(isNetWorkAvailable);
    }
  }

  public interface NetworkChangeListener {
    /**
     * @param available {@code true} for network available, {@code false} for unavailable.
     */
    void onNetWorkChanged(boolean available);
  }

}
