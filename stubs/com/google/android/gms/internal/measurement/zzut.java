// Stand-in for Google's measurement wire-format helpers (not served by any registry): c(field) is
// the size in bytes of the field's tag, a varint of (field << 3).
package com.google.android.gms.internal.measurement;

import com.crashlytics.android.core.CodedOutputStream;

public final class zzut {
    public static int c(int fieldNumber) {
        return CodedOutputStream.computeRawVarint32Size(fieldNumber << 3);
    }
}
