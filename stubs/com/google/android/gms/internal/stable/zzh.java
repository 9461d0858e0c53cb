// Stand-in for Google Play services' settings cache (not served by any registry): the values (a),
// the version token (b) that a reset replaces, and the dirty flag (c) that the observer sets.
package com.google.android.gms.internal.stable;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class zzh {
    public final HashMap<String, String> a = new HashMap<>();
    public Object b = new Object();
    public final AtomicBoolean c = new AtomicBoolean(false);
}
