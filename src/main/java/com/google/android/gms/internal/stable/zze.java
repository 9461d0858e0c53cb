package com.google.android.gms.internal.stable;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.HashMap;

public final class zze {
    /**
     * Caches name/value lookups from a settings provider, one cache per URI.
     */
    public static class zza implements BaseColumns {
        /**
         * Accessed under the zza.class lock in the lookup below.
         */
        public static HashMap<Uri, zzh> a = new HashMap<>();

        /**
         * The first use of a URI registers an observer holding the cache. When flag c has been
         * set, getAndSet lets exactly one caller clear the entries and replace the version token
         * b.
         */
        public static zzh a(ContentResolver resolver, Uri uri) {
            zzh cache = a.get(uri);
            if (cache == null) {
                cache = new zzh();
                a.put(uri, cache);
                resolver.registerContentObserver(uri, true, new zzf(null, cache));
            } else if (cache.c.getAndSet(false)) {
                synchronized (cache) {
                    cache.a.clear();
                    cache.b = new Object();
                }
            }
            return cache;
        }

        /**
         * The query runs with no lock held. Only the cache fetch and the hit check are
         * synchronized.
         */
        public static String a(ContentResolver resolver, Uri uri, String key) {
            zzh cache;
            synchronized (zza.class) {
                cache = a(resolver, uri);
            }
            Object version;
            synchronized (cache) {
                // The version is captured before querying so a result that arrives after a reset
                // is dropped.
                version = cache.b;
                // containsKey makes a cached null (a missing key) count as a hit.
                if (cache.a.containsKey(key)) {
                    return cache.a.get(key);
                }
            }
            Cursor cursor = null;
            String value = null;
            try {
                cursor = resolver.query(uri, new String[]{"value"}, "name=?", new String[]{key}, null);
                if (cursor == null) {
                    // No provider answered; nothing is cached, so the next lookup asks again.
                    return null;
                }
                if (!cursor.moveToFirst()) {
                    // A missing row is cached as null so repeat lookups skip the provider.
                    a(cache, version, key, null);
                    return null;
                }
                value = cursor.getString(0);
                a(cache, version, key, value);
                return value;
            } catch (SQLException e) {
                Log.e("GoogleSettings", "Can't get key " + key + " from " + uri, e);
                return value;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        public static void a(zzh cache, Object version, String key, String value) {
            synchronized (cache) {
                // Only store the value if the cache was not reset in the meantime
                if (version == cache.b) {
                    cache.a.put(key, value);
                }
            }
        }
    }
}
