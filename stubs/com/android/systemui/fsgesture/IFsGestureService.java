// Stand-in for the system UI's gesture service interface (AIDL), which no registry serves here: the host's wire
// format is not available, so asInterface gives only a service living in this process, and null for a remote one.
package com.android.systemui.fsgesture;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFsGestureService extends IInterface {
    void registerCallback(String packageName, IFsGestureCallback callback) throws RemoteException;

    void unregisterCallback(String packageName, IFsGestureCallback callback) throws RemoteException;

    void notifyHomeStatus(boolean isHomeReady) throws RemoteException;

    abstract class Stub extends Binder implements IFsGestureService {
        private static final String DESCRIPTOR = "com.android.systemui.fsgesture.IFsGestureService";

        public static IFsGestureService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFsGestureService ? (IFsGestureService) local : null;
        }
    }
}
