package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.stable.zza;
import com.google.android.gms.internal.stable.zzc;

public final class zzg extends zza implements zze {
    public zzg(IBinder binder) {
        // The remote service checks this descriptor on every call.
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        // Code 1 replies with a single string, which is read before the reply is recycled.
        Parcel reply = this.a(1, this.R());
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final boolean j(boolean flag) throws RemoteException {
        Parcel data = this.R();
        zzc.a(data, flag);
        Parcel reply = this.a(2, data);
        boolean result = zzc.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean Q() throws RemoteException {
        Parcel reply = this.a(6, this.R());
        boolean result = zzc.a(reply);
        reply.recycle();
        return result;
    }
}
