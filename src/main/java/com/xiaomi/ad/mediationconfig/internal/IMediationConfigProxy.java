/*
 * Defines a one-call Binder interface that asks another process for cloud configuration and
 * receives a single string back. On the client side, asInterface wraps a remote IBinder in Proxy,
 * which writes the interface token and five arguments into a Parcel and makes a blocking transact
 * call. On the service side, Stub.onTransact reads those values back in the same order, calls the
 * implementing getCloudConfig and writes the result. The write order in Proxy and the read order
 * in onTransact must stay identical, and so must DESCRIPTOR and the transaction code on both ends.
 */
package com.xiaomi.ad.mediationconfig.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMediationConfigProxy extends IInterface {

    String getCloudConfig(String pkgName, int appVersion, int asv, String[] ct, String ch)
            throws RemoteException;

    abstract class Stub extends Binder implements IMediationConfigProxy {

        private static final String DESCRIPTOR = "com.xiaomi.ad.mediationconfig.internal.IMediationConfigProxy";

        static final int TRANSACTION_getCloudConfig = (IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it directly
            // when client and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMediationConfigProxy asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match skips Parcel marshalling entirely; otherwise a Proxy forwards each
            // call across the process boundary.
            if (((iin != null) && (iin instanceof IMediationConfigProxy))) {
                return ((IMediationConfigProxy) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getCloudConfig: {
                    // Fails the call if the caller's token differs from DESCRIPTOR, which Proxy
                    // writes first.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    String[] _arg3 = data.createStringArray();
                    String _arg4 = data.readString();
                    String _result = this.getCloudConfig(_arg0, _arg1, _arg2, _arg3, _arg4);
                    // Written before the result so that the client's readException finds a
                    // no-exception header and then the string.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        static class Proxy implements IMediationConfigProxy {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getCloudConfig(String pkgName, int appVersion, int asv, String[] ct,
                    String ch)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeInt(appVersion);
                    _data.writeInt(asv);
                    _data.writeStringArray(ct);
                    _data.writeString(ch);
                    // Flag 0 makes this a two-way call that blocks until the service has written
                    // its reply.
                    mRemote.transact(Stub.TRANSACTION_getCloudConfig, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
