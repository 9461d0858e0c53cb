package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Transaction code 2 carries the config form of a, and code 1 carries the two-int form.
 */
public interface ISignInButtonCreator extends IInterface {
    IObjectWrapper a(IObjectWrapper wrapper, SignInButtonConfig config) throws RemoteException;

    IObjectWrapper a(IObjectWrapper wrapper, int first, int second) throws RemoteException;

    public abstract static class Stub extends com.google.android.gms.internal.stable.zzb implements com.google.android.gms.common.internal.ISignInButtonCreator {
        public Stub() {
            // This descriptor must equal the one Proxy writes and the one queried in a(IBinder).
            // Otherwise enforceInterface rejects incoming calls.
            super("com.google.android.gms.common.internal.ISignInButtonCreator");
        }

        /**
         * Returns null for a null binder. An in-process binder yields the local object with no
         * parceling, and any other binder is wrapped in a Proxy.
         */
        public static ISignInButtonCreator a(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.ISignInButtonCreator");
                return (local instanceof ISignInButtonCreator) ? (ISignInButtonCreator)local : new Proxy(binder);
            }
        }

        /**
         * Reads arguments in the order the caller wrote them: wrapper first, then config or two
         * ints. Unknown codes return false.
         */
        @Override
        public boolean b(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            IObjectWrapper result = null;
            switch (code) {
                case 2: {
                    result = a(IObjectWrapper.Stub.a(data.readStrongBinder()), com.google.android.gms.internal.stable.zzc.a(data, SignInButtonConfig.CREATOR));
                    break;
                }
                case 1: {
                    result = a(IObjectWrapper.Stub.a(data.readStrongBinder()), data.readInt(), data.readInt());
                    break;
                }
                default: {
                    return false;
                }
            }
            // The no-exception header must come before the result, because the caller's
            // readException consumes it before reading the binder.
            reply.writeNoException();
            com.google.android.gms.internal.stable.zzc.a(reply, result);
            return true;
        }

        public static class Proxy extends com.google.android.gms.internal.stable.zza implements ISignInButtonCreator {
            public Proxy(IBinder binder) {
                super(binder, "com.google.android.gms.common.internal.ISignInButtonCreator");
            }

            @Override
            public IObjectWrapper a(IObjectWrapper wrapper, SignInButtonConfig config) throws RemoteException {
                // R() already holds the interface token. Wrapper then config must match the read
                // order of case 2.
                Parcel data = this.R();
                com.google.android.gms.internal.stable.zzc.a(data, wrapper);
                com.google.android.gms.internal.stable.zzc.a(data, config);
                Parcel reply = this.a(2, data);
                IObjectWrapper result = IObjectWrapper.Stub.a(reply.readStrongBinder());
                reply.recycle();
                return result;
            }

            @Override
            public IObjectWrapper a(IObjectWrapper wrapper, int first, int second) throws RemoteException {
                // Wrapper then the two ints, the read order of case 1.
                Parcel data = this.R();
                com.google.android.gms.internal.stable.zzc.a(data, wrapper);
                data.writeInt(first);
                data.writeInt(second);
                Parcel reply = this.a(1, data);
                IObjectWrapper result = IObjectWrapper.Stub.a(reply.readStrongBinder());
                reply.recycle();
                return result;
            }
        }
    }
}
