/*
 * Exposes a Messenger-based bound service through which a client reports how long a search result
 * view stayed visible. Each binding gets a fresh handler, and only messages whose what is 1 become
 * a duration analytics event; other codes are dropped.
 */
package com.mi.android.pocolauncher.assistant.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.mi.launcher.analytics.EventBuilder;

public class RemoteAssistService extends Service {
    private Messenger messenger = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The no-argument Handler binds to the looper of the thread calling onBind, which for a
        // service is the main thread, so reports are handled there.
        messenger = new Messenger(new ReportHandler());
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    static final class ReportHandler extends Handler {

        private ReportHandler() {
        }
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle data = msg.getData();
                long time = data.getLong("time", 0);
                new StringBuilder("reportWebViewShowTime() called with: time = [").append(time).append("]");
                reportNewsShowTime(time);
            }
        }

        private void reportNewsShowTime(long duration) {
            EventBuilder.create("SearchResult_Duration").addParam("duration", duration).send();
        }
    }
}
