package com.google.android.gms.internal.ads_identifier;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * zzg maps getId, j and Q to transaction codes 1, 2 and 6.
 */
public interface zze extends IInterface {
    String getId() throws RemoteException;

    boolean j(boolean flag) throws RemoteException;

    boolean Q() throws RemoteException;
}
