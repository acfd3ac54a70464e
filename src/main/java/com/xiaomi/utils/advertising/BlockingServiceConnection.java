/*
 * Passes the service binder from the connection callback to a waiting worker thread through a
 * blocking queue. takeBinder may be called once per connection; a second call throws
 * IllegalStateException.
 */
package com.xiaomi.utils.advertising;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BlockingServiceConnection implements ServiceConnection {
    private boolean connected;
    private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue();

    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            this.binderQueue.put(iBinder);
        } catch (InterruptedException unused) {
        }
    }

    public void onServiceDisconnected(ComponentName componentName) {
    }

    /**
     * Blocks until onServiceConnected queues a binder, so it must not run on the thread that
     * delivers that callback.
     */
    IBinder takeBinder() throws InterruptedException {
        if (this.connected) {
            throw new IllegalStateException();
        }
        this.connected = true;
        return this.binderQueue.take();
    }
}
