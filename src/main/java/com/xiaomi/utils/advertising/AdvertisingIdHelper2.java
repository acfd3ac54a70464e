/*
 * Obtains the device's advertising ID by binding to the Google Play services advertising-ID
 * service on a background thread and calling it through hand-written Binder transactions. The
 * first getAdvertisingId call starts both the fetch thread and a 500 ms timer. Either path ends in
 * markReady, which sets ready and wakes every thread waiting on the same interned string literal
 * that getAdvertisingId locks. Callers off the main thread wait for that signal, while main-thread
 * callers return at once. When no ID has been fetched, the value comes from DeviceInfo, and a
 * successful fetch also stores its ID there.
 */
package com.xiaomi.utils.advertising;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.miui.zeus.logger.Log;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.config.DeviceInfo;
import com.xiaomi.utils.TaskRunner;
import com.xiaomi.utils.ThreadHelper;

public class AdvertisingIdHelper2 {
    /**
     * Volatile so that the double-checked lock in getInstance never hands out a reference to a
     * partly built object.
     */
    private static volatile AdvertisingIdHelper2 instance;
    /**
     * Set only by markReady; once it is true, getAdvertisingId skips locking and waiting entirely.
     */
    private boolean ready = false;
    /**
     * Read and written only under the string lock, so the fetch and the timer start at most once
     * per instance.
     */
    private boolean initStarted = false;
    /**
     * Stays empty until a fetch returns a non-empty ID; while it is empty, getAdvertisingId falls
     * back to DeviceInfo.
     */
    private String advertisingId = "";
    /**
     * Changes only together with a non-empty fetched ID; otherwise it keeps false.
     */
    private boolean limitAdTracking = false;

    public static AdvertisingIdHelper2 getInstance() {
        if (instance == null) {
            synchronized (AdvertisingIdHelper2.class) {
                if (instance == null) {
                    instance = new AdvertisingIdHelper2();
                }
            }
        }
        return instance;
    }

    /**
     * wait() releases the string monitor, so markReady can take it and call notifyAll; the caller
     * then returns whatever ID has arrived by that point.
     */
    public String getAdvertisingId() {
        if (!this.ready) {
            synchronized ("AdvertisingIdHelper") {
                if (!this.ready) {
                    if (!this.initStarted) {
                        this.initStarted = true;
                        fetchAdvertisingId();
                        // The timer bounds the wait to about 500 ms, because takeBinder in the
                        // fetch thread can block with no limit.
                        scheduleReadyTimeout();
                    }
                    // Block until the id has been fetched or the timeout has fired
                    if (!ThreadHelper.isMainThread()) {
                        try {
                            "AdvertisingIdHelper".wait();
                        } catch (Exception e) {
                            Log.error("AdvertisingIdHelper", "stackError", e);
                        }
                    }
                }
            }
        }
        // Also covers main-thread callers, who skip the wait and usually arrive before the fetch
        // has finished.
        if (TextUtils.isEmpty(this.advertisingId)) {
            this.advertisingId = DeviceInfo.getAdvertisingId();
        }
        return this.advertisingId;
    }

    /**
     * Fires 500 ms after the first call whatever the fetch outcome; a fetch finishing later still
     * updates the fields for subsequent calls.
     */
    private void scheduleReadyTimeout() {
        TaskRunner.runDelayed(new Runnable() {
            @Override 
            public void run() {
                AdvertisingIdHelper2.this.markReady();
            }
        }, 500L);
    }

    /**
     * Reached from both the timer and the fetch thread, so it runs up to twice; the second run
     * only sets the flag again, and no thread is waiting by then.
     */
    private void markReady() {
        try {
            synchronized ("AdvertisingIdHelper") {
                this.ready = true;
                "AdvertisingIdHelper".notifyAll();
            }
        } catch (Exception e) {
            Log.error("AdvertisingIdHelper", "stackError", e);
        }
    }

    public boolean isLimitAdTrackingEnabled() {
        return this.limitAdTracking;
    }

    /**
     * Runs on its own thread because takeBinder blocks until the connection callback delivers the
     * binder.
     */
    private void fetchAdvertisingId() {
        new Thread(new Runnable() {
            @Override 
            public void run() {
                Context context = MiAdManager.getContext();
                BlockingServiceConnection bindAdvertisingService = AdvertisingIdHelper2.bindAdvertisingService(context);
                // Binding failed, so waiters are released right away instead of after the timeout.
                if (bindAdvertisingService == null) {
                    AdvertisingIdHelper2.this.markReady();
                    return;
                }
                String fetchedId = null;
                boolean limitTracking;
                try {
                    AdvertisingIdService asInterface = AdvertisingIdHelper2.asInterface(bindAdvertisingService.takeBinder());
                    fetchedId = asInterface.getId();
                    limitTracking = asInterface.isLimitAdTracking(false);
                } catch (Exception e) {
                    Log.error("AdvertisingIdHelper", "stackError", e);
                    limitTracking = false;
                } finally {
                    try {
                        // Unbinding in finally releases the connection even when the remote call
                        // threw; IllegalArgumentException is ignored.
                        context.unbindService(bindAdvertisingService);
                    } catch (IllegalArgumentException unused) {
                    }
                }
                // Only a non-empty ID replaces the stored values, so a failed call keeps any
                // earlier ID and its tracking flag.
                if (!TextUtils.isEmpty(fetchedId)) {
                    AdvertisingIdHelper2.this.advertisingId = fetchedId;
                    AdvertisingIdHelper2.this.limitAdTracking = limitTracking;
                    DeviceInfo.setAdvertisingId(fetchedId);
                }
                AdvertisingIdHelper2.this.markReady();
            }
        }).start();
    }

    /**
     * Any exception from the package lookup, such as the package not being found, is logged and
     * counted as not installed.
     */
    private static boolean isPlayStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (Exception e) {
            Log.error("AdvertisingIdHelper", "stackError", e);
            return false;
        }
    }

    private AdvertisingIdHelper2() {
    }

    /**
     * Talks to the remote service directly; the interface token and transaction codes 1 (get ID)
     * and 2 (limit flag) must match what the service expects.
     */
    static class AdvertisingIdServiceProxy implements AdvertisingIdService {
        private IBinder binder;

        AdvertisingIdServiceProxy(IBinder iBinder) {
            this.binder = iBinder;
        }

        @Override 
        public IBinder asBinder() {
            return this.binder;
        }

        @Override 
        public String getId() throws RemoteException {
            Parcel obtain = Parcel.obtain();
            Parcel obtain2 = Parcel.obtain();
            try {
                obtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, obtain, obtain2, 0);
                // readException rethrows an exception sent back by the service before the reply is
                // read.
                obtain2.readException();
                return obtain2.readString();
            } finally {
                // Both parcels go back to the pool in finally, on success and on failure alike.
                obtain2.recycle();
                obtain.recycle();
            }
        }

        @Override 
        public boolean isLimitAdTracking(boolean z) throws RemoteException {
            Parcel obtain = Parcel.obtain();
            Parcel obtain2 = Parcel.obtain();
            try {
                try {
                    obtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    // The boolean argument travels as an int, 1 for true and 0 for false.
                    obtain.writeInt(!z ? 0 : 1);
                    this.binder.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } catch (SecurityException e) {
                    Log.error("AdvertisingIdHelper", "stackError", e);
                    return false;
                }
            } finally {
                obtain2.recycle();
                obtain.recycle();
            }
        }
    }

    /**
     * Returns null when the Play Store package is absent, when bindService refuses, or when it
     * throws a SecurityException.
     */
    private static BlockingServiceConnection bindAdvertisingService(Context context) {
        BlockingServiceConnection blockingServiceConnection = null;
        if (!isPlayStoreInstalled(context)) {
            return null;
        }
        try {
            BlockingServiceConnection blockingServiceConnection2 = new BlockingServiceConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            // When bindService returns false, null is returned and nothing needs unbinding.
            if (context.bindService(intent, blockingServiceConnection2, Context.BIND_AUTO_CREATE)) {
                blockingServiceConnection = blockingServiceConnection2;
            }
            return blockingServiceConnection;
        } catch (SecurityException e) {
            Log.error("AdvertisingIdHelper", "stackError", e);
            return null;
        }
    }

    /**
     * queryLocalInterface yields a usable local object only when the service lives in this
     * process; otherwise calls go through the parcel-based proxy.
     */
    private static AdvertisingIdService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface iInterface = iBinder != null ? 
            iBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService") : null;
        if (iInterface == null || !(iInterface instanceof AdvertisingIdService)) {
            return new AdvertisingIdServiceProxy(iBinder);
        }
        return (AdvertisingIdService) iInterface;
    }
}
