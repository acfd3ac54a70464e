/*
 * A hand-written binder interface with two calls: one returns backup file Bundles and the other
 * takes a list of URIs to restore. Stub reads the transaction code, checks the interface token,
 * calls the implementation and writes the result into the reply parcel. A caller must write its
 * parcels in the order these cases read them.
 */
package com.miui.home.launcher.cloudbackup;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IBackupRestoreHome extends IInterface {
    List<Bundle> getBackupFiles();
    boolean restoreFiles(List<Uri> uriList);

    abstract class Stub extends Binder implements IBackupRestoreHome {
        private static final String DESCRIPTOR = "com.miui.home.launcher.cloudbackup.IBackupRestoreHome";
        /**
         * Transaction codes that a caller must send as the exact values 1 and 2.
         */
        static final int TRANSACTION_getBackupFiles = 1;
        static final int TRANSACTION_restoreFiles = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ArrayList<Uri> uriList;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the standard interface query with DESCRIPTOR, so a client can
                    // confirm which interface it has bound to.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getBackupFiles:
                    data.enforceInterface(DESCRIPTOR);
                    List<Bundle> result = this.getBackupFiles();
                    reply.writeNoException();
                    // Parcel writes a null list as length -1, which the reader gets back as null.
                    reply.writeTypedList(result);
                    return true;
                case TRANSACTION_restoreFiles:
                    data.enforceInterface(DESCRIPTOR);
                    uriList = data.createTypedArrayList(Uri.CREATOR);
                    data.createTypedArrayList(Uri.CREATOR);
                    boolean result2 = this.restoreFiles(uriList);
                    reply.writeNoException();
                    // The boolean is sent as an int: 1 for true, 0 for false.
                    reply.writeInt(result2 ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
