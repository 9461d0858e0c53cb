// Stand-in for Google's measurement message helpers (not served by any registry): the hash of a
// repeated field, 0 when it is null or empty.
package com.google.android.gms.internal.measurement;

import java.util.Arrays;

public final class zzze {
    public static int a(Object[] values) {
        return values == null || values.length == 0 ? 0 : Arrays.hashCode(values);
    }
}
