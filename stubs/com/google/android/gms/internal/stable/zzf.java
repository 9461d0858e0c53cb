// Stand-in for Google Play services' settings observer (not served by any registry): a change
// reported for the settings URI marks the cache dirty.
package com.google.android.gms.internal.stable;

import android.database.ContentObserver;
import android.os.Handler;

public class zzf extends ContentObserver {
    private final zzh cache;

    public zzf(Handler handler, zzh cache) {
        super(handler);
        this.cache = cache;
    }

    @Override
    public void onChange(boolean selfChange) {
        cache.c.set(true);
    }
}
