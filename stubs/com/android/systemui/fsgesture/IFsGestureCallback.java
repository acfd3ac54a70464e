// Stand-in for the system UI's gesture-service callback interface (AIDL), which no registry serves here: the calls
// the gesture service makes into the home screen, and the local binder that carries them.
package com.android.systemui.fsgesture;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFsGestureCallback extends IInterface {
    void onFsGestureProgress(float progress, float velocity, int from, int to, int direction, int mode,
            boolean notifyAfter) throws RemoteException;

    TransitionAnimationSpec getTransitionSpec(String action, int type) throws RemoteException;

    void onGestureStart() throws RemoteException;

    void onAnimationEnd() throws RemoteException;

    abstract class Stub extends Binder implements IFsGestureCallback {
        private static final String DESCRIPTOR = "com.android.systemui.fsgesture.IFsGestureCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
