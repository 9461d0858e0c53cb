package com.google.android.gms.internal.stable;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Attaching itself lets queryLocalInterface return this object to callers in the same process.
 */
public class zzb extends Binder implements IInterface {
    public zzb(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above 0xFFFFFF are Binder system transactions handled by the framework.
        if (code > 16777215) {
            return super.onTransact(code, data, reply, flags);
        } else {
            // Throws if the caller's interface token differs. Returning false hands the call to b.
            data.enforceInterface(this.getInterfaceDescriptor());
            return false;
        }
    }

    public boolean b(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // b runs only when a returned false.
        return this.a(code, data, reply, flags) || this.b(code, data, reply, flags);
    }
}
