/*
 * Opens the search web page and reports how long it stayed open. onCreate records the start time
 * and binds RemoteAssistService. The connection stores a Messenger once bound. onDestroy sends the
 * elapsed milliseconds under "time" in a message with what 1, then unbinds whether or not the send
 * succeeded. If the service never connected, it only unbinds.
 */
package com.mi.android.pocolauncher.assistant.search;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.mi.android.pocolauncher.assistant.services.RemoteAssistService;
import com.mi.android.pocolauncher.assistant.ui.WebViewActivity;

public class GlobalSearchWebView extends WebViewActivity {

    private long startTime;

    private Messenger serviceMessenger;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d("GlobalSearchWebView", "onServiceConnected: ");
            // Messages are sent only once this is set; onServiceDisconnected leaves it untouched.
            serviceMessenger = new Messenger(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("GlobalSearchWebView", "onServiceDisconnected: ");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        Intent serviceIntent = new Intent(this, RemoteAssistService.class);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        long endTime = System.currentTimeMillis();
        // startTime is reused to hold the duration. For example, opening at 1000 ms and closing at
        // 4500 ms gives 3500.
        startTime = endTime - startTime;

        if (serviceMessenger == null) {
            unbindService(serviceConnection);
            return;
        }

        // The message needs no target handler here because the Messenger delivers it to the
        // service.
        Message message = Message.obtain(null, 1);
        Bundle data = new Bundle();
        data.putLong("time", startTime);
        message.setData(data);
        try {
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            Log.d("GlobalSearchWebView", "onDestroy: ", e);
        } finally {
            unbindService(serviceConnection);
        }
    }
}
