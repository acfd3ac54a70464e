package com.xiaomi.utils.advertising;

import android.os.IInterface;
import android.os.RemoteException;

/** The calls of the device's advertising id service that the SDK makes over binder. */
interface AdvertisingIdService extends IInterface {
    String getId() throws RemoteException;

    boolean isLimitAdTracking(boolean defaultValue) throws RemoteException;
}
