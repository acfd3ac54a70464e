// Stand-in for the binder interface of the vendor ad system app's feedback (dislike) window client, which no registry
// serves here: the window reports the reason the user picked through onFinished.
package com.xiaomi.ad.feedback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAdFeedbackListener extends IInterface {
    void onFinished(int reason) throws RemoteException;

    abstract class Stub extends Binder implements IAdFeedbackListener {
        private static final String DESCRIPTOR = "com.xiaomi.ad.feedback.IAdFeedbackListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
