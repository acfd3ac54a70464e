/*
 * Performs one-shot IPC against a bound service. invokeAsync binds the service, the connection
 * callback hands the binder to a pool thread, innerInvoke runs there against the converted
 * interface, and the connection is then unbound. Subclasses only supply innerInvoke; invokeAsync
 * drops its return value. innerInvoke must accept a null interface.
 */
package com.xiaomi.ad.mediationconfig.internal.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.miui.zeus.logger.Log2;

import java.lang.reflect.Method;

/**
 * Binds the service an intent resolves to, turns its binder into the AIDL interface I through
 * I.Stub.asInterface, runs innerInvoke on a background thread and unbinds. A failed bind or
 * conversion calls innerInvoke with null, so the caller's fallback runs.
 */
public abstract class RemoteMethodInvoker<R, I> {
    private static final String TAG = "RemoteMethodInvoker";
    private final Context mContext;
    private final Class<I> mInterfaceClass;

    public RemoteMethodInvoker(Context context, Class<I> interfaceClass) {
        mContext = context;
        mInterfaceClass = interfaceClass;
    }

    public abstract R innerInvoke(I ipcInterface);

    public void invokeAsync(Intent intent) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder service) {
                // Inside the anonymous Runnable, this would mean the Runnable, so the connection
                // is captured here for the later unbind.
                final ServiceConnection self = this;
                TaskRunner.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "invoke") {
                    @Override
                    protected void execute() {
                        try {
                            // asInterface returns null when the conversion fails, so innerInvoke
                            // can be handed null even after a successful bind.
                            innerInvoke(asInterface(service));
                        } finally {
                            // Unbinding in finally releases the service even when innerInvoke
                            // throws.
                            unbind(self);
                        }
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        boolean bound = false;
        try {
            bound = mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log2.logError(TAG, "bindService", e);
        }
        // When bindService returns false or throws, the connection is still unbound, as Android
        // expects after a failed bind, and any error from that is swallowed. innerInvoke(null)
        // then runs on the pool, so the caller's fallback happens off the calling thread.
        if (!bound) {
            unbind(connection);
            TaskRunner.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "invoke unbound") {
                @Override
                protected void execute() {
                    innerInvoke(null);
                }
            });
        }
    }

    private I asInterface(IBinder binder) {
        try {
            // Generated AIDL code puts asInterface on the nested Stub class, so for an interface
            // a.b.IFoo this loads "a.b.IFoo$Stub" by reflection. A missing class or method, or a
            // result of another type, is logged and gives null.
            Class<?> stub = Class.forName(mInterfaceClass.getName() + "$Stub");
            Method asInterface = stub.getMethod("asInterface", IBinder.class);
            return mInterfaceClass.cast(asInterface.invoke(null, binder));
        } catch (Exception e) {
            Log2.logError(TAG, "asInterface", e);
            return null;
        }
    }

    private void unbind(ServiceConnection connection) {
        try {
            mContext.unbindService(connection);
        } catch (Exception e) {
            // not bound
        }
    }
}
