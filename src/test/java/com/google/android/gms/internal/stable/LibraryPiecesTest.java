/*
 * Exercises library binder and helper classes under Robolectric through their entry points. A stub
 * creator and a test Binder sit on the far side of binder calls and record what arrives, and a
 * content provider counts queries to show caching. The other tests fix the equality expected of
 * zzn and the hold-then-release delivery expected of zzf.
 */
package com.google.android.gms.internal.stable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.ISignInButtonCreator;
import com.google.android.gms.common.internal.SignInButtonConfig;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads_identifier.zzg;
import com.google.firebase.components.zzf;
import com.google.firebase.events.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * Records in seen which overload ran, with its arguments and whether the wrapper it got is the
     * very result object, and returns result so the caller's identity check can pass.
     */
    private static class Creator extends ISignInButtonCreator.Stub {
        final IObjectWrapper result = new IObjectWrapper.Stub() {
            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        String seen;

        @Override
        public IObjectWrapper a(IObjectWrapper wrapper, SignInButtonConfig config) {
            // The "true" in seen shows that the wrapper came through the binder round trip as the
            // same object.
            seen = "config " + config.buttonSize + "/" + config.colorScheme + " " + (wrapper == result);
            return result;
        }

        @Override
        public IObjectWrapper a(IObjectWrapper wrapper, int first, int second) {
            seen = "ints " + first + "/" + second + " " + (wrapper == result);
            return result;
        }
    }

    @Test
    public void signInButtonCreatorCrossesABinder() throws Exception {
        Creator creator = new Creator();
        // Three cases of Stub.a: null gives null, a local stub comes back as itself, and a plain
        // Binder with no matching local interface is wrapped in a Proxy.
        assertNull(ISignInButtonCreator.Stub.a(null));
        assertSame(creator, ISignInButtonCreator.Stub.a(creator));
        assertTrue(ISignInButtonCreator.Stub.a(new Binder()) instanceof ISignInButtonCreator.Stub.Proxy);

        // Wrapping the local stub in a Proxy directly sends both calls through Parcel marshalling
        // rather than a direct method call.
        ISignInButtonCreator proxy = new ISignInButtonCreator.Stub.Proxy(creator);
        assertSame(creator.result, proxy.a(creator.result, new SignInButtonConfig(1, 2)));
        assertEquals("config 1/2 true", creator.seen);
        assertSame(creator.result, proxy.a(creator.result, 3, 4));
        assertEquals("ints 3/4 true", creator.seen);

        // A Parcel headed by another interface token must be refused; the catch accepts the
        // SecurityException whether transact throws it or reply.readException rethrows it.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("some.other.Interface");
        try {
            Parcel reply = Parcel.obtain();
            creator.transact(1, data, reply, 0);
            reply.readException();
            fail("a wrong interface token was accepted");
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void advertisingIdProxyUsesItsCodes() throws RemoteException {
        List<Integer> codes = new ArrayList<>();
        // Checks the interface descriptor and logs each transaction code; code 1 gets an id
        // string, and other codes get 1 only when the code is 2 and the first int argument is 1.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                codes.add(code);
                // The proxy reads the exception header before the result, so this must come before
                // the payload.
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString("id-42");
                } else {
                    // The && skips readInt for any code but 2: j(false) sends 0 and gets 0,
                    // j(true) sends 1 and gets 1, and Q, code 6, gets 0.
                    reply.writeInt(code == 2 && data.readInt() == 1 ? 1 : 0);
                }
                return true;
            }
        };
        zzg proxy = new zzg(service);
        assertEquals("id-42", proxy.getId());
        assertFalse(proxy.j(false));
        assertTrue(proxy.j(true));
        assertFalse(proxy.Q());
        assertEquals(List.of(1, 2, 2, 6), codes);
    }

    /**
     * Counts every query in a static field and returns a one-column cursor, with the row "v" plus
     * that count only when the first selection argument is "present"; the changing value shows
     * whether an answer came from cache.
     */
    public static class Settings extends ContentProvider {
        static int queries;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            queries++;
            MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
            if (args[0].equals("present")) {
                cursor.addRow(new Object[] {"v" + queries});
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void settingsLookupsAreCachedUntilAChange() {
        Robolectric.setupContentProvider(Settings.class, "gservices.test");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://gservices.test/main");
        // Query 1 gives "v1" and the repeat is served from cache; "missing" is query 2 and gives
        // null, which is cached too, so the count stays at 2.
        assertEquals("v1", zze.zza.a(resolver, uri, "present"));
        assertEquals("v1", zze.zza.a(resolver, uri, "present"));
        assertNull(zze.zza.a(resolver, uri, "missing"));
        assertNull(zze.zza.a(resolver, uri, "missing"));
        assertEquals(2, Settings.queries);
        // A change notification on the Uri must drop the cache, so the next lookup is query 3 and
        // returns "v3".
        resolver.notifyChange(uri, null);
        assertEquals("v3", zze.zza.a(resolver, uri, "present"));
    }

    @Test
    public void weakThrowableKeysCompareByClassAndA() {
        zzn first = new zzn();
        zzn second = new zzn();
        first.a = 7;
        second.a = 7;
        // Equal values of a give equal objects and a hash equal to a; changing a breaks equality,
        // and an object of another class is not equal.
        assertEquals(first, second);
        assertEquals(7, first.hashCode());
        second.a = 8;
        assertNotEquals(first, second);
        assertNotEquals(first, new java.lang.ref.WeakReference<Throwable>(null));
    }

    @Test
    public void eventsWaitUntilReleasedThenGoToTheirSubscribers() {
        List<String> delivered = new ArrayList<>();
        List<Runnable> queued = new ArrayList<>();
        Executor later = queued::add;
        // Runnable::run makes the bus's own executor deliver inline, while the String subscriber
        // hands its work to later, which only queues it.
        zzf bus = new zzf(Runnable::run);
        bus.a(String.class, later, event -> delivered.add("later " + event.b()));
        bus.a(Integer.class, event -> delivered.add("int " + event.b()));

        bus.a(new Event<>(String.class, "early"));
        bus.a(new Event<>(Integer.class, 1));
        assertTrue(delivered.isEmpty() && queued.isEmpty());
        // Release flushes the held events: the Integer event is delivered inline, and the String
        // handler waits in queued until the test runs it.
        bus.a();
        assertEquals(List.of("int 1"), delivered);
        queued.remove(0).run();
        assertEquals(List.of("int 1", "later early"), delivered);

        // After release, events go out at once, and a Double event with no subscriber is dropped
        // without error.
        bus.a(new Event<>(Integer.class, 2));
        bus.a(new Event<>(Double.class, 3.0));
        assertEquals(List.of("int 1", "later early", "int 2"), delivered);
    }
}
