package com.google.android.gms.internal.stable;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for proxies. It holds the remote binder (a) and the interface descriptor (b).
 */
public class zza implements IInterface {
    public final IBinder a;
    public final String b;

    public zza(IBinder binder, String descriptor) {
        this.a = binder;
        this.b = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.a;
    }

    /**
     * The caller owns this parcel until it is passed to a, b or c, which recycle it.
     */
    public Parcel R() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.b);
        return data;
    }

    /**
     * data is always recycled. On success the caller owns the reply and must recycle it.
     * readException rethrows any exception sent by the remote side.
     */
    public Parcel a(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.a.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch(RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    /**
     * For calls without a result, both parcels are recycled here.
     */
    public void b(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.a.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Flag 1 is one-way, so transact returns without waiting and no reply parcel exists.
     */
    public void c(int code, Parcel data) throws RemoteException {
        try {
            this.a.transact(code, data, null, 1);
        } finally {
            data.recycle();
        }
    }
}
